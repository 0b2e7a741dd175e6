/*
 * Lists newly entered cheques, showing for each the matching client's razon_social and CUIT
 * together with the cheque's bank and serial. During binding the client is looked up from the
 * cheque's client value through the hosting ChequeNuevoActivity, so the adapter has to be built
 * with that activity. Taps on either the card or its ripple wrapper reach the holder's onClick,
 * which stores the cheque in mSelectedCheck and forwards it through onEvent to the public
 * callback.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.ChequeNuevoActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;

import java.util.List;

public class ChequeNuevoAdapter extends RecyclerView.Adapter<ChequeNuevoAdapter.CheckViewHolder> {

    /**
     * Set by onClick immediately before onEvent, so when onEvent passes this field it holds the
     * same cheque as onEvent's own argument.
     */
    private Cheque mSelectedCheck;
    private List<Cheque> mCheckList;
    private Activity mContext;

    /**
     * Must be assigned before the first tap; onEvent calls it without a null check and would throw
     * NullPointerException.
     */
    public ICheckCallBack mCallBack;

    public interface ICheckCallBack {
        void callbackCall(View v, Cheque cheque);
    }

    void onEvent(View v, Cheque cheque) {
        mCallBack.callbackCall(v, mSelectedCheck);
    }

    public ChequeNuevoAdapter(List<Cheque> listCheck, Activity context) {
        mCheckList = listCheck;
        mContext = context;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_new, parent, false);
        return createViewHolder(itemView);
    }

    /**
     * A non-recyclable holder, together with one view type per position, means each row keeps its
     * own holder, so fields skipped in onBindViewHolder keep the layout defaults rather than
     * another row's text.
     */
    private CheckViewHolder createViewHolder(View v) {
        CheckViewHolder cvh = new CheckViewHolder(v);
        cvh.setIsRecyclable(false);
        return cvh;
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, final int position) {
        final Cheque cheque = mCheckList.get(position);
        if (cheque == null || holder == null) return;

        String cuit = cheque.getCliente();
        // The cast throws ClassCastException if the adapter was built with any other Activity; a
        // null client from the lookup is handled just below.
        Cliente cliente = ((ChequeNuevoActivity)mContext).getClienteByCuit(cuit);

        // When no client matches, the row shows none of the cheque's data, because the bank and
        // serial are also bound inside this block.
        if(cliente != null){

            if(!StringHelper.isEmpty(cliente.getRazon_social())){
                holder.txtClienteNombre.setText(cliente.getRazon_social());
            }

            if(!StringHelper.isEmpty(cliente.getCuit())){
                holder.txtClienteCuit.setText(cliente.getCuit());
            }

            if(!StringHelper.isEmpty(cheque.getBanco())){
                holder.txtBanco.setText(cheque.getBanco());
            }

            if(!StringHelper.isEmpty(cheque.getSerie())){
                holder.txtSerie.setText(cheque.getSerie());
            }
        }
    }

    private View.OnClickListener setOnClickListener(final Cheque cheque, final CheckViewHolder holder) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
    }

    private void setBorder(final ImageView container, final int status){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (status == 0) container.setBackground(mContext.getResources().getDrawable(R.drawable.image_check_border_red));
                else if (status == 1) container.setBackground(mContext.getResources().getDrawable(R.drawable.image_check_border_green));
            }
        }, 1000);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mCheckList == null ? 0 : mCheckList.size();
    }

    public Cheque getItem(int position) {
        return mCheckList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type; onCreateViewHolder ignores the type and inflates
        // the same layout for every row.
        return position;
    }

    /**
     * The ViewHolder class for the parent recyclerView
     */
    public class CheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout relativeLoading;
        CardView cardCheckNew;
        TextView txtClienteNombre;
        TextView txtBanco;
        TextView txtSerie;
        TextView txtClienteCuit;
        ImageView imgCheck;
        MaterialRippleLayout ripple;

        CheckViewHolder(View itemView) {
            super(itemView);

            cardCheckNew = (CardView)itemView.findViewById(R.id.cardCheckNew);
            txtClienteNombre = (TextView)itemView.findViewById(R.id.txtClienteNombre);
            txtBanco = (TextView)itemView.findViewById(R.id.txtBanco);
            txtSerie = (TextView) itemView.findViewById(R.id.txtSerie);
            txtClienteCuit = (TextView)itemView.findViewById(R.id.txtClienteCuit);
            ripple = (MaterialRippleLayout)itemView.findViewById(R.id.rippleCheck);
            imgCheck = (ImageView)itemView.findViewById(R.id.imgCheck);
            // The card and the ripple wrapper both use this holder as their listener, so a tap on
            // either one reaches onClick.
            cardCheckNew.setOnClickListener(this);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cheque is stored before onEvent runs because the callback receives
            // mSelectedCheck.
            mSelectedCheck = getItem(getLayoutPosition());
            ChequeNuevoAdapter.this.onEvent(v, mSelectedCheck);
        }
    }
}
