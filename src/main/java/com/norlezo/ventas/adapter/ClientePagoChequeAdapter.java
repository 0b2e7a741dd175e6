/*
 * Shows a client's cheques as swipeable cards and reports taps on them. Each card shows bank and
 * serial, collection date, amount and order. Binding reads the list passed to the constructor. A
 * cheque with no payment id hides the order label, keeping its space, and shows an add-payment
 * label instead. The ripple and the add-payment label both route to one click handler, which
 * stores the tapped cheque and passes it with the tapped view to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.text.Html;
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
import com.norlezo.ventas.model.entity.Cheque;

import java.util.List;

public class ClientePagoChequeAdapter extends RecyclerSwipeAdapter<ClientePagoChequeAdapter.ClientViewHolder> {

    /**
     * Source for binding, counting and getItem. A null list counts as empty.
     */
    private List<Cheque> mClienteCheques;

    private Activity mContext;

    private Cheque mSelectedCheque;

    public interface IClientePagoChequeCallBack {
        void callbackCall(Cheque object, View caller);
    }

    /**
     * Must be set before any tap, because onEvent calls it without a null check.
     */
    public IClientePagoChequeCallBack mCallBack;

    void onEvent(View caller) {
        mCallBack.callbackCall(mSelectedCheque, caller);
    }

    public ClientePagoChequeAdapter(List<Cheque> clienteChequeList, Activity context) {
        mClienteCheques = clienteChequeList;
        mContext = context;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_payment_check, parent, false);
        return this.createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder holder = new ClientViewHolder(view);
        // Combined with one view type per position, this keeps each holder bound to a single
        // cheque.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        Cheque cliente = mClienteCheques.get(position);
        if (cliente != null && holder != null) {

            // Bank and serial are joined with one space, so bank "X" and serial "123" give "X
            // 123". A null part appears as the text "null".
            String bancoSerie = cliente.getBanco() + " " + cliente.getSerie();
            holder.txtBanco.setText(bancoSerie);
            holder.txtFechaCobro.setText(cliente.getFecha_cobro());
            // The amount is shown after a smaller "$ " prefix, rendered from HTML.
            holder.txtMonto.setText(Html.fromHtml("<small>$ </small>" + StringHelper.formatAmount(cliente.getMonto())+"</font>"));
            holder.txtPedido.setText(cliente.getPedido_id());
            // The check is on the payment id, not on the order id shown in txtPedido. INVISIBLE
            // keeps the label's space in the layout.
            if(StringHelper.isEmpty(cliente.getPago_id())){
                holder.txtPedido.setVisibility(View.INVISIBLE);
                holder.txtAddPayment.setVisibility(View.VISIBLE);

            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        return (mClienteCheques == null) ? 0 : mClienteCheques.size();
    }


    public Cheque getItem(int position) {
        return mClienteCheques.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between rows.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the swipe base class uses to find the
        // swipe view in the row.
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtBanco;
        TextView txtFechaCobro;
        TextView txtMonto;
        TextView txtPedido;
        TextView txtAddPayment;


        SwipeLayout swipeLayout;
        CardView cardClientPayment;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardClientPayment = (CardView) itemView.findViewById(R.id.cardClientPayment);
            txtBanco = (TextView) itemView.findViewById(R.id.txtBanco);
            txtFechaCobro = (TextView) itemView.findViewById(R.id.txtFechaCobro);
            txtMonto = (TextView) itemView.findViewById(R.id.txtMonto);
            txtPedido = (TextView) itemView.findViewById(R.id.txtPedido);
            txtAddPayment = (TextView) itemView.findViewById(R.id.txtAddPayment);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleClientPayment);
            ripple.setOnClickListener(this);
            // The add-payment label and the ripple share onClick, so the callback tells them apart
            // by the caller view.
            txtAddPayment.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int idCourtain = view.getId();
            // Layout position indexes mClienteCheques directly, since this adapter does no
            // filtering.
            int itemSelected = this.getLayoutPosition();
            mSelectedCheque = getItem(itemSelected);
            ClientePagoChequeAdapter.this.onEvent(view);
        }

    }

}
