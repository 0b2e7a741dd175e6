/*
 * Shows Remito delivery notes in item_remito rows with date, voucher, amount and formatted CUIT,
 * and reports taps through IRemitoCallBack. A tap on the card or ripple stores the Remito in
 * mRemitoSelected, and onEvent passes it to mCallBack. The adapter keeps the caller's list itself
 * rather than a copy.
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
import com.norlezo.ventas.model.entity.Remito;

import java.util.List;

public class RemitoAdapter extends RecyclerView.Adapter<RemitoAdapter.InvoiceViewHolder> {

    /**
     * Public and unset by the constructor; it must be assigned before any tap reaches onEvent.
     */
    public IRemitoCallBack mCallBack;
    private List<Remito> mRemitosList;
    private Activity mContext;
    /**
     * Set by onClick immediately before onEvent reads it.
     */
    private Remito mRemitoSelected;

    void onEvent(View view) {
        mCallBack.callbackCall(mRemitoSelected, view);
    }

    public RemitoAdapter(List<Remito> remitosList, Activity context) {
        mRemitosList = remitosList;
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
        Remito item = mRemitosList.get(pPosition);

        // A null entry skips the texts, so the recycled holder keeps its previous row.
        if (item != null && pViewHolder != null) {
            pViewHolder.txtFecha.setText(StringHelper.getValue(item.getFecha()));
            pViewHolder.txtComprobante.setText(StringHelper.getValue(item.getComprobante()));
            // getMonto must be empty or a plain decimal that Double.valueOf accepts, such as
            // "1500.5". Only a positive value goes through formatAmount.
            if (!StringHelper.isEmpty(item.getMonto()) && Double.valueOf(item.getMonto()) > 0) {
                pViewHolder.txtMonto.setText(StringHelper.formatAmount(item.getMonto()));
            }else {
                // Otherwise the raw text is shown, so "0" or "-20" appear unformatted and an empty
                // amount clears the view.
                pViewHolder.txtMonto.setText(item.getMonto());
            }
            // The CUIT is set on every bind, so recycled holders never keep the previous row's
            // CUIT.
            pViewHolder.txtCuit.setText(StringHelper.getCuitFormat(item.getCuit()));
        }
    }

    public Remito getItem(int position) {
        return mRemitosList.get(position);
    }

    @Override
    public int getItemCount() {
        return mRemitosList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface IRemitoCallBack {
        void callbackCall(Remito item, View view);
    }

    /**
     * Holds one row's views, including txtCuit. The card and the ripple get this holder as their
     * click listener only if the layout contains them.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCard;
        MaterialRippleLayout mRipple;
        TextView txtFecha;
        TextView txtComprobante;
        TextView txtMonto;
        TextView txtCuit;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            mCard = itemView.findViewById(R.id.cardInvoice);
            mRipple = itemView.findViewById(R.id.rippleInvoice);
            txtCuit = itemView.findViewById(R.id.txtCuit);
            if (mCard != null) {
                mCard.setOnClickListener(this);
            }
            if (mRipple != null) {
                mRipple.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes mRemitosList. The selection is stored first so onEvent
            // forwards the tapped Remito.
            int pos = getLayoutPosition();
            mRemitoSelected = getItem(pos);
            onEvent(view);

        }
    }
}
