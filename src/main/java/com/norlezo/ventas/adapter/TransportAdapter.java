/*
 * Lists carriers as simple numbered cards, each titled by its 1-based place in the list and
 * showing the carrier's name, on a background color given by the caller. A tap on a card goes
 * through the holder's onClick, which stores the carrier in mTransportSelected and then calls
 * onEvent, which hands that carrier and the tapped view to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.model.entity.Transportista;

import java.util.List;

public class TransportAdapter extends RecyclerView.Adapter<TransportAdapter.TransportViewHolder> {
    private Activity mContext;
    private List<Transportista> mTransportList;
    private Transportista mTransportSelected;
    /**
     * A color resource id, not a color value; each holder resolves it through
     * getResources().getColor when it is built.
     */
    private int mBackground;

    public ITransportCallBack mCallBack;
    public interface ITransportCallBack {void callbackCall(Transportista myItem, View view);}

    public TransportAdapter(List<Transportista> items, Activity context, int backgroundColor) {
        mTransportList = items;
        mContext = context;
        mBackground = backgroundColor;
    }

    void onEvent(View v){
        mCallBack.callbackCall(mTransportSelected,v);
    }

    @Override
    public TransportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transport_basic, parent, false));
    }

    private TransportViewHolder createViewHolder(View v) {
        TransportViewHolder transportViewHolder = new TransportViewHolder(v);
        transportViewHolder.setIsRecyclable(false);
        return transportViewHolder;
    }

    @Override
    public void onBindViewHolder(TransportViewHolder holder, int position) {
        Transportista item = mTransportList.get(position);
        if(item!=null && holder!=null){

            // Numbering starts at one: position 0 shows "Transporte 1: ".
            holder.txtTransportTitle.setText("Transporte " + (position+1) + ": ");
            holder.txtName.setText(item.getNombre());

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public Transportista getItem(int position) {
        return mTransportList.get(position);
    }

    @Override
    public int getItemCount() {
        return mTransportList.size();
    }


    public class TransportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardTransport;
        TextView txtTransportTitle;
        TextView txtName;

        MaterialRippleLayout rippleTransport;

        TransportViewHolder(View itemView) {
            super(itemView);
            cardTransport = (CardView) itemView.findViewById(R.id.cardTransport);
            txtTransportTitle = (TextView) itemView.findViewById(R.id.txtTransportTitle);
            txtName = (TextView) itemView.findViewById(R.id.txtName);

            rippleTransport = (MaterialRippleLayout) itemView.findViewById(R.id.rippleTransport);
            // Applied once per holder at creation; since holders are not recycled, each card keeps
            // this background.
            rippleTransport.setBackgroundColor(mContext.getResources().getColor(mBackground));

            // The listener is on the card itself, so a tap anywhere in it reaches the callback.
            cardTransport.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The carrier at the current layout position is stored before onEvent reads it.
            int pos = getLayoutPosition();
            mTransportSelected= getItem(pos);
            onEvent(v);
        }


    }
}
