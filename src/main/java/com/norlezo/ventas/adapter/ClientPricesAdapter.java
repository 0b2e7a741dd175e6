/*
 * Lists a client's product prices in swipeable rows, on top of the daimajia swipe library's
 * RecyclerSwipeAdapter. Each row shows the product code, title and raw price text. When a semaforo
 * value is present, it is passed through StringHelper.toHexa6, parsed as a colour, and used to
 * tint both price views. A tap on the ripple wrapper reaches the holder's onClick, which stores
 * the tapped ClientePrecio in mSelectedClientPrice before onEvent hands it to the public callback.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.ClientePrecio;

import java.util.List;

public class ClientPricesAdapter extends RecyclerSwipeAdapter<ClientPricesAdapter.OrderViewHolder> {

    /**
     * Stays null until the first tap; OrderViewHolder.onClick sets it just before onEvent reads
     * it.
     */
    private ClientePrecio mSelectedClientPrice;
    private List<ClientePrecio> mClientPricesLst;
    private Activity mContext;

    /**
     * Must be assigned before any row is tapped, because onEvent calls it without a null check.
     */
    public IClientPriceCallBack mCallBack;

    public interface IClientPriceCallBack {
        void callbackCall(ClientePrecio clientePrecio, View v);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedClientPrice, v);
    }

    /**
     * Keeps the caller's list reference; getItemCount treats a null list as empty, while
     * onBindViewHolder and getItem would throw.
     */
    public ClientPricesAdapter(List<ClientePrecio> clientPricesLst, Activity context) {
        mClientPricesLst = clientPricesLst;
        mContext = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_prices, parent, false);
        return createViewHolder(itemView);
    }

    /**
     * The holder is not reused for another row, so a colour applied for one semaforo value cannot
     * carry over to a row that has none.
     */
    private OrderViewHolder createViewHolder(View v) {
        OrderViewHolder ovh = new OrderViewHolder(v);
        ovh.setIsRecyclable(false);
        return ovh;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        ClientePrecio clientPrice = mClientPricesLst.get(position);
        if (clientPrice == null || holder == null) return;

        holder.txtCodigoProducto.setText(StringHelper.getValue(clientPrice.getCodigo_producto()));
        holder.txtProductoNombre.setText(clientPrice.getTitulo());

        // Color.parseColor throws IllegalArgumentException when the converted text is not a colour
        // it recognises, and that exception fails the bind.
        if (!StringHelper.isEmpty(clientPrice.getSemaforo())) {
            int semaforoColor = Color.parseColor(StringHelper.toHexa6(clientPrice.getSemaforo()));
            holder.txtPrecio.setTextColor(semaforoColor);
            holder.txtPrecioMoneda.setTextColor(semaforoColor);
        }

        // The price is shown exactly as delivered, with no amount formatting; txtPrecioMoneda is
        // only recoloured here and keeps the layout's text.
        String formattedPrice = clientPrice.getPrecio();
        holder.txtPrecio.setText(formattedPrice);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

   
    @Override
    public int getItemCount() {
        return mClientPricesLst == null ? 0 : mClientPricesLst.size();
    }

    public ClientePrecio getItem(int position) {
        return mClientPricesLst.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and the same layout is inflated for all of them.
        return position;
    }

    /**
     * The swipe library uses this id to find the swipe layout inside each row, and every position
     * returns the same id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * The ViewHolder class for the parent recyclerView
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardClientPrice;
        TextView txtCodigoProducto;
        TextView txtProductoNombre;
        TextView txtPrecio;
        TextView txtPrecioMoneda;
        MaterialRippleLayout ripple;

        OrderViewHolder(View itemView) {
            super(itemView);

            cardClientPrice = (CardView) itemView.findViewById(R.id.cardClientPrice);
            txtCodigoProducto = (TextView) itemView.findViewById(R.id.txtCodigoProducto);
            txtProductoNombre = (TextView) itemView.findViewById(R.id.txtProductoNombre);
            txtPrecio = (TextView) itemView.findViewById(R.id.txtPrecio);
            txtPrecioMoneda = (TextView) itemView.findViewById(R.id.txtPrecioMoneda);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleClientPrice);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The price is stored first because onEvent reads mSelectedClientPrice instead of
            // taking it as an argument.
            mSelectedClientPrice = getItem(getLayoutPosition());
            ClientPricesAdapter.this.onEvent(v);
        }
    }
}
