/*
 * Lists, one row per client, the amount still to be paid and the number of orders behind it, in
 * swipeable rows, and hands the tapped entry with its view to mCallBack. The caller's list is kept
 * as given and read directly when binding, counting and handling clicks. mCallBack has to be set
 * before any row is tapped.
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
import com.norlezo.ventas.model.entity.PagoPendiente;

import java.util.List;

public class PendingPaymentClientAdapter extends RecyclerSwipeAdapter<PendingPaymentClientAdapter.OrderViewHolder> {

    private PagoPendiente mSelectedPayment;
    private List<PagoPendiente> mOrderList;
    private Activity mContext;

    public IPaymentCallBack mCallBack;

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedPayment, view);
    }

    public interface IPaymentCallBack{
        public void callbackCall(PagoPendiente obj, View view);
    }

    /**
     * Constructor
     * @param orderList
     * @param context
     */
    public PendingPaymentClientAdapter(List<PagoPendiente> orderList, Activity context) {
        mOrderList = orderList;
        mContext = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pending_payment_client, parent, false);
        return createViewHolder(view);
    }

    /**
     * Create view holder
     *
     * @param view
     * @return
     */
    private OrderViewHolder createViewHolder(View view) {
        OrderViewHolder orderViewHolder = new OrderViewHolder(view);
        // Together with getItemViewType returning the position, each holder stays with the row it
        // was created for.
        orderViewHolder.setIsRecyclable(false);
        return orderViewHolder;
    }



    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        PagoPendiente payment = mOrderList.get(position);

        if (payment != null && holder != null) {

            // cliente
            holder.txtClienteNombre.setText(StringHelper.getValue(payment.getRazon_social() + " - " + payment.getCliente()));

            // total pendiente
            holder.txtTotalPagar.setText("USD " + StringHelper.formatAmount(payment.getTotal()));

            // The order count is shown in parentheses; a count of 3 appears as "(3)".
            holder.txtTotalPedidos.setText("(" + payment.getPedidos() + ")");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mOrderList == null ? 0 : mOrderList.size();
    }

    /**
     * Return an object
     * @param position
     * @return
     */
    public PagoPendiente getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so no holder is shared between rows.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe base class finds each row's SwipeLayout under this id.
        return R.id.swipe;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtClienteNombre;
        TextView txtTotalPagar;
        TextView txtTotalPedidos;

        CardView cardOrder;
        SwipeLayout swipeLayout;

        MaterialRippleLayout ripple;

        /**
         * View holder
         *
         * @param itemView
         */
        OrderViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardOrder = (CardView) itemView.findViewById(R.id.cardOrder);
            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtTotalPagar = (TextView) itemView.findViewById(R.id.txtTotalPagar);
            txtTotalPedidos = (TextView) itemView.findViewById(R.id.txtTotalPedidos);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleOrder);
            ripple.setOnClickListener(this);
            txtClienteNombre.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The entry at the row's current layout position is stored in mSelectedPayment before
            // onEvent hands it to mCallBack.
            int position = getLayoutPosition();
            mSelectedPayment = getItem(position);
            onEvent(v);
        }
    }

}
