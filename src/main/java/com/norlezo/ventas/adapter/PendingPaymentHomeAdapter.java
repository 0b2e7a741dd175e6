/*
 * Feeds a RecyclerView with pending-payment rows, one item_pending_payment_indicator card per
 * PagoPendiente, showing the client, the order count, the formatted total and a fixed "USD "
 * label. A tap on a row's ripple goes to the view holder's onClick. That method looks up the
 * PagoPendiente at the tapped layout position, stores it in mSelectedPendingPayment and calls
 * onEvent, which passes it to mCallBack. The caller must assign mCallBack before any row is
 * tapped, because onEvent calls it without a check.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.PagoPendiente;

import java.util.List;

public class PendingPaymentHomeAdapter extends RecyclerView.Adapter<PendingPaymentHomeAdapter.PendingPaymentsViewHolder>{
    private List<PagoPendiente> mPendingPaymentsList;
    private Activity mContext;
    /**
     * Public so the owning screen can assign it after construction; it receives every row tap
     * together with the clicked view.
     */
    public IPendingPaymentCallBack mCallBack;
    /**
     * Written by the holder's onClick just before onEvent reads it, so it holds the most recently
     * tapped row.
     */
    private PagoPendiente mSelectedPendingPayment;
    public PendingPaymentHomeAdapter(List<PagoPendiente> pendingPaymentsList, Activity context){
        this.mPendingPaymentsList = pendingPaymentsList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public PendingPaymentsViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_payment_indicator, parent, false));
    }

    /**
     * Returning the position gives every row its own view type, so no holder is shared between
     * positions. Together with setIsRecyclable(false) in createViewHolder, each row keeps the
     * views it was first bound to.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private PendingPaymentsViewHolder createViewHolder(View view){
        PendingPaymentsViewHolder viewHolder = new PendingPaymentsViewHolder(view);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PendingPaymentsViewHolder holder, int position) {
        PagoPendiente item = mPendingPaymentsList.get(position);
        // A null item leaves that row's views as they were inflated.
        if(item != null && holder != null) {
            holder.txtClienteNombre.setText(StringHelper.getValue(item.getCliente()));
            // The getPedidos value is passed straight to setText, so the count shows exactly as
            // that value holds it.
            holder.txtQuantity.setText(item.getPedidos());
            holder.txtTotalPagar.setText(StringHelper.applyAmountFormat(item.getTotal()));
            holder.txtMonedaPagar.setText("USD ");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if(mPendingPaymentsList == null)
            return 0;
        return mPendingPaymentsList.size();
    }

    public PagoPendiente getItem(int position){
        return mPendingPaymentsList.get(position);
    }

    public class PendingPaymentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        com.balysv.materialripple.MaterialRippleLayout ripple;
        CardView cardPendingPayment;
        TextView txtClienteNombre, txtQuantity, txtMonedaPagar, txtTotalPagar;

        PendingPaymentsViewHolder(View itemView) {
            super(itemView);
            cardPendingPayment = itemView.findViewById(R.id.cardPendingPayment);
            txtClienteNombre = itemView.findViewById(R.id.txtClienteNombre);
            txtQuantity = itemView.findViewById(R.id.txtQuantity);
            txtMonedaPagar = itemView.findViewById(R.id.txtMonedaPagar);
            txtTotalPagar = itemView.findViewById(R.id.txtTotalPagar);
            ripple = itemView.findViewById(R.id.ripplePendingPayment);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so every click reaching this listener selects
            // the row, whatever the view id.
            switch (v.getId()){
                default:
                    // The layout position is used as the list index in getItem, tying the tap to
                    // the row currently drawn there.
                    int position = getLayoutPosition();
                    mSelectedPendingPayment = getItem(position);
                    onEvent(v);
            }
        }
    }

    public interface IPendingPaymentCallBack{
        void callbackCall(PagoPendiente pendingPayment, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedPendingPayment, view);
    }
}
