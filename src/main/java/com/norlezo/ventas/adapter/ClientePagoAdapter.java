/*
 * Shows a client's payments as swipeable cards and reports taps on them. Rows bind from the list
 * given to the constructor. A payment without an order id swaps the order label for an add-payment
 * label, and notes appear only when present. The ripple and the add-payment label share one click
 * handler, which stores the tapped payment and passes it with the tapped view to mCallBack, so the
 * callback tells the two actions apart by the view.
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
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.PagoCliente;

import java.util.List;

public class ClientePagoAdapter extends RecyclerSwipeAdapter<ClientePagoAdapter.ClientViewHolder> {

    /**
     * Source for binding, counting and getItem. A null list counts as empty.
     */
    private List<PagoCliente> mClientePagos;

    private Activity mContext;

    private PagoCliente mSelectedPago;

    public interface IClientePagoCallBack {
        void callbackCall(PagoCliente object, View caller);
    }

    /**
     * Must be set before any tap, because onEvent calls it without a null check.
     */
    public IClientePagoCallBack mCallBack;

    void onEvent(View caller) {
        mCallBack.callbackCall(mSelectedPago, caller);
    }

    public ClientePagoAdapter(List<PagoCliente> clientePagoList, Activity context) {
        mClientePagos = clientePagoList;
        mContext = context;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_payment, parent, false);
        return this.createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder holder = new ClientViewHolder(view);
        // Combined with one view type per position, this keeps each holder bound to a single
        // payment.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        PagoCliente cliente = mClientePagos.get(position);
        if (cliente != null && holder != null) {
            holder.txtNroPago.setText(cliente.getId());
            holder.txtFecha.setText(cliente.getFecha());
            holder.txtMoneda.setText(cliente.getMoneda());
            holder.txtMonto.setText(StringHelper.formatAmount(cliente.getMonto()));
            holder.txtPedido.setText(cliente.getPedido_id());
            // Visibility changes only in this direction. A payment with an order id keeps whatever
            // visibility the layout gives txtPedido and txtAddPayment.
            if(StringHelper.isEmpty(cliente.getPedido_id())){
                holder.txtPedido.setVisibility(View.GONE);
                holder.txtAddPayment.setVisibility(View.VISIBLE);

            }
            // Notes keep the layout's default visibility unless there is text to show.
            if(!StringHelper.isEmpty(cliente.getNotas())){
                holder.txtNotas.setText(cliente.getNotas());
                holder.txtNotas.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        return (mClientePagos == null) ? 0 : mClientePagos.size();
    }


    public PagoCliente getItem(int position) {
        return mClientePagos.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between rows.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the swipe base class uses to find the
        // swipe view inside the row.
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtFecha;
        TextView txtNroPago;
        TextView txtMoneda;
        TextView txtMonto;
        TextView txtPedido;
        TextView txtAddPayment;
        TextView txtNotas;


        SwipeLayout swipeLayout;
        CardView cardClientPayment;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardClientPayment = (CardView) itemView.findViewById(R.id.cardClientPayment);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtNroPago = (TextView) itemView.findViewById(R.id.txtNroPago);
            txtMoneda = (TextView) itemView.findViewById(R.id.txtMoneda);
            txtMonto = (TextView) itemView.findViewById(R.id.txtMonto);
            txtPedido = (TextView) itemView.findViewById(R.id.txtPedido);
            txtAddPayment = (TextView) itemView.findViewById(R.id.txtAddPayment);
            txtNotas = (TextView) itemView.findViewById(R.id.txtNotas);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleClientPayment);
            ripple.setOnClickListener(this);
            // The add-payment label and the ripple share onClick. The callback's caller argument
            // is how the two are told apart.
            txtAddPayment.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int idCourtain = view.getId();
            // Layout position indexes mClientePagos directly, since this adapter does no
            // filtering.
            int itemSelected = this.getLayoutPosition();
            mSelectedPago = getItem(itemSelected);
            ClientePagoAdapter.this.onEvent(view);
        }

    }

}
