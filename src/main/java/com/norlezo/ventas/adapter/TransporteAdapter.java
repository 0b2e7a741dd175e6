/*
 * Lists carriers as cards with name, contact, address and phone, and turns a non-empty address
 * into a tap target that opens a Google Maps search. onBindViewHolder fills the texts, gives the
 * phone its link format through ResourcesHelper, and attaches maps listeners to the address and
 * its title. Other tap targets in the card go through the holder's onClick. That method stores the
 * carrier in mSelectedTransport and then calls onEvent, which passes the carrier and the tapped
 * view to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Transportista;

import java.util.List;

public class TransporteAdapter extends RecyclerView.Adapter<TransporteAdapter.TransportViewHolder> {
    private Activity mContext;
    private List<Transportista> mTransportList;
    /**
     * Written by onClick just before onEvent reads it.
     */
    private Transportista mSelectedTransport;

    public ITransportCallBack mCallBack;
    public interface ITransportCallBack {void callbackCall(Transportista myItem, View view);}

    public TransporteAdapter(List<Transportista> items, Activity context) {
        mTransportList = items;
        mContext = context;
    }

    void onEvent(View v){
        mCallBack.callbackCall(mSelectedTransport,v);
    }

    @Override
    public TransportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  (TransportViewHolder) createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transport, parent, false));
    }

    private RecyclerView.ViewHolder createViewHolder(View v) {
        TransportViewHolder transportViewHolder = new TransportViewHolder(v);
        transportViewHolder.setIsRecyclable(false);
        return transportViewHolder;
    }

    @Override
    public void onBindViewHolder(TransportViewHolder holder, int position) {
        Transportista item = mTransportList.get(position);
        if(item!=null && holder!=null){

            holder.txtNombre.setText(item.getNombre());
            holder.txtContacto.setText(item.getContacto());
            // getDireccion is upper-cased before the emptiness check below; a null address shows
            // as empty text.
            holder.txtDireccion.setText(item.getDireccion() == null ? "" : item.getDireccion().toUpperCase());
            holder.txtTelefono.setText(item.getTelefono());

            ResourcesHelper.setLinkFormat(mContext,holder.txtTelefono);
            // The check uses the raw address, so a null or empty one gets no maps listener.
            if(!StringHelper.isEmpty(item.getDireccion())){
                holder.txtDireccion.setOnClickListener(setMapsListener(item.getDireccion()));
                // A view keeps one click listener, so this replaces the holder's own listener on
                // the title: with an address, title taps open maps instead of reaching the
                // callback.
                holder.txtAddressTitle.setOnClickListener(setMapsListener(item.getDireccion()));

            }


        }
    }
    /**
     * Each call builds a new listener that captures the address as it was at bind time.
     */
    private View.OnClickListener setMapsListener(String address) {
        return v -> goToGoogleMaps(address);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void goToGoogleMaps(String address) {
        // Newlines become spaces so a multi-line address stays one query. '#' and '&' are
        // escaped so they don't end the query; the rest of the text is appended as given.
        String mapURL = "https://www.google.com/maps/search/?api=1&query=";
        // For example "A #1\nB & C" becomes "A %231 B %26 C".
        String addressPre = address.replaceAll("\n", " ").replace("#", "%23").replace("&", "%26");
        String address_string = mapURL + addressPre;
        Intent intMap = new Intent(Intent.ACTION_VIEW, Uri.parse(address_string));
        // The view intent is started from the adapter's Activity, and the system picks the app
        // that handles the link.
        mContext.startActivity(intMap);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == mTransportList ? 0 : mTransportList.size();
    }

    public Transportista getItem(int position) {
        return mTransportList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class TransportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardTransport;
        TextView txtNombre;
        TextView txtContacto;
        TextView txtAddressTitle;
        TextView txtDireccion;
        TextView txtTelefono;
        ImageView imgDelete;
        MaterialRippleLayout rippleTransport;
        RelativeLayout relative_contacts;

        TransportViewHolder(View itemView) {
            super(itemView);
            cardTransport = (CardView) itemView.findViewById(R.id.cardTransport);
            txtNombre = (TextView) itemView.findViewById(R.id.txtNombre);
            txtContacto = (TextView) itemView.findViewById(R.id.txtContacto);
            txtAddressTitle = (TextView) itemView.findViewById(R.id.txtAddressTitle);
            txtDireccion = (TextView) itemView.findViewById(R.id.txtDireccion);
            txtTelefono = (TextView) itemView.findViewById(R.id.txtTelefono);
            rippleTransport = (MaterialRippleLayout) itemView.findViewById(R.id.rippleTransport);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            relative_contacts = (RelativeLayout) itemView.findViewById(R.id.relative_contacts);

            // Five views share this listener. The receiver tells taps on the contacts area,
            // address title, phone, delete icon or ripple apart only by the view passed to the
            // callback.
            relative_contacts.setOnClickListener(this);
            txtAddressTitle.setOnClickListener(this);
            txtTelefono.setOnClickListener(this);
            imgDelete.setOnClickListener(this);
            rippleTransport.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            // The carrier at the current layout position is stored before onEvent reads it.
            int pos = getLayoutPosition();
            mSelectedTransport= getItem(pos);
            onEvent(v);
        }


    }
}
