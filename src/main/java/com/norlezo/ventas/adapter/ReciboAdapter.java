/*
 * Shows Recibo entries in item_remito rows with date, voucher and total, and reports taps through
 * IReciboCallBack. onBindViewHolder formats a positive total and clears the amount otherwise. A
 * tap on the card or ripple stores the Recibo in mReciboSelected, and onEvent passes it to
 * mCallBack.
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
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Recibo;

import java.util.List;

public class ReciboAdapter extends RecyclerView.Adapter<ReciboAdapter.InvoiceViewHolder> {

    /**
     * Public and unset by the constructor; it must be assigned before a tap calls onEvent.
     */
    public IReciboCallBack mCallBack;
    private List<Recibo> mRecibosList;
    private Activity mContext;
    /**
     * Written in onClick just before onEvent reads it.
     */
    private Recibo mReciboSelected;

    void onEvent(View view) {
        mCallBack.callbackCall(mReciboSelected, view);
    }

    /**
     * Keeps the caller's list itself, so changes to it show after the RecyclerView is notified.
     */
    public ReciboAdapter(List<Recibo> pedidosList, Activity context) {
        mRecibosList = pedidosList;
        mContext = context;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_remito, viewGroup, false);
        InvoiceViewHolder viewHolder = new InvoiceViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder pViewHolder, int pPosition) {
        Recibo item = mRecibosList.get(pPosition);

        // A null entry leaves the recycled holder showing its previous row.
        if (item != null && pViewHolder != null) {
            pViewHolder.txtFecha.setText(StringHelper.getValue(item.getFecha()));
            pViewHolder.txtComprobante.setText(StringHelper.getValue(item.getComprobante()));
            // getTotal must be empty or a plain decimal such as "1500.5". Double.valueOf throws
            // NumberFormatException on "1.500,50", and nothing here catches it. When the total is
            // empty, zero or negative, txtMonto is cleared.
            if (!StringHelper.isEmpty(item.getTotal()) && Double.valueOf(item.getTotal()) > 0) {
                // For example, "1500.5" is passed to StringHelper.formatAmount for display.
                pViewHolder.txtMonto.setText(StringHelper.formatAmount(item.getTotal()));
            } else {
                // Clearing is needed because holders are recycled; without it a row with no amount
                // would show the previous row's total.
                pViewHolder.txtMonto.setText("");
            }
        }
    }

    public Recibo getItem(int position) {
        return mRecibosList.get(position);
    }

    @Override
    public int getItemCount() {
        return mRecibosList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface IReciboCallBack {
        void callbackCall(Recibo item, View view);
    }

    /**
     * Holds one row's views. The card and the ripple are optional in the layout, and each gets a
     * listener only if found.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCard;
        MaterialRippleLayout mRipple;
        TextView txtFecha;
        TextView txtComprobante;
        TextView txtMonto;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            mCard = itemView.findViewById(R.id.cardInvoice);
            mRipple = itemView.findViewById(R.id.rippleInvoice);
            if (mCard != null) {
                mCard.setOnClickListener(this);
            }
            if (mRipple != null) {
                mRipple.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes mRecibosList. The selection is set before onEvent
            // forwards it.
            int pos = getLayoutPosition();
            mReciboSelected = getItem(pos);
            onEvent(view);

        }
    }
}
