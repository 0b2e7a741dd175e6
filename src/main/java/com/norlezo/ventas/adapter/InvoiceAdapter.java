/*
 * Shows a list of Factura records as RecyclerView rows inflated from item_invoice, with each field
 * formatted through StringHelper before display. A tap on a row's card or ripple view reaches the
 * view holder's onClick, which reads the row's layout position, fetches that invoice with getItem,
 * stores it in mInvoiceSelected and hands it, with the tapped view, to mCallBack through onEvent.
 * mCallBack is a public field the caller must assign before the first tap. The constructor keeps
 * the caller's list object itself, not a copy.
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
import com.norlezo.ventas.model.entity.Factura;

import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    private Activity mContext;
    /**
     * Set by onClick just before onEvent reads it, so it always holds the invoice of the row
     * tapped most recently.
     */
    private Factura mInvoiceSelected;
    private List<Factura> mInvoicesList;
    public IInvoiceCallBack mCallBack;

    /**
     * Calls mCallBack without a null check, so a tap before the caller assigns mCallBack throws a
     * NullPointerException.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mInvoiceSelected, view);
    }

    public InvoiceAdapter(List<Factura> list, Activity context) {
        this.mInvoicesList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_invoice,
                viewGroup, false);

        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder invoiceViewHolder, int i) {
        Factura invoice = mInvoicesList.get(i);
        // Holders are reused, so a null entry in the list leaves the row showing whatever text the
        // holder was given at its previous bind.
        if (invoice != null && invoiceViewHolder != null) {
            invoiceViewHolder.txtFecha.setText(StringHelper.customDate(invoice.getFecha()));
            invoiceViewHolder.txtComprobante.setText(StringHelper.getValue(invoice.getComprobante()));
            invoiceViewHolder.txtCuit.setText(StringHelper.getCuitFormat(invoice.getCuit()));
            invoiceViewHolder.txtRazonSocial.setText(StringHelper.getValue(invoice.getRazon_social()));
            invoiceViewHolder.txtMonto.setText(StringHelper.formatAmount(invoice.getTotal()));

        }
    }

    /**
     * Reads the list directly, so a position outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public Factura getItem(int position) {
        return mInvoicesList.get(position);
    }

    @Override
    public int getItemCount() {
        return mInvoicesList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtFecha, txtComprobante, txtCuit, txtRazonSocial, txtMonto;
        CardView mCard;
        MaterialRippleLayout mRipple;

        InvoiceViewHolder(@NonNull View itemView){
            super(itemView);

            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtCuit = itemView.findViewById(R.id.txtCuit);
            txtRazonSocial = itemView.findViewById(R.id.txtRazonSocial);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            mCard = itemView.findViewById(R.id.cardInvoice);
            mRipple = itemView.findViewById(R.id.rippleInvoice);
            // The layout may lack either view, so each listener is attached only if found; when
            // both exist, both call the same onClick.
            if (mCard != null) {
                mCard.setOnClickListener(this);
            }

            if (mRipple != null) {
                mRipple.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The layout position is the index the row had when last drawn, which matches what the
            // user saw when tapping.
            int pos = getLayoutPosition();
            mInvoiceSelected = getItem(pos);
            onEvent(view);
        }
    }

    public interface IInvoiceCallBack {
        void callbackCall(Factura invoice, View view);
    }
}
