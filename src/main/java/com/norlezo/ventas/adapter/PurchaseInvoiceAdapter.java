/*
 * Shows a list of Compra purchases as cards in a RecyclerView and reports taps back through
 * IPurchaseInvoiceCallBack. onCreateViewHolder inflates item_purchase_invoice. onBindViewHolder
 * copies the date, voucher number, formatted CUIT, name and total into the holder's text views. A
 * tap on the card or its ripple stores the tapped Compra in mPurchaseSelected, and onEvent then
 * hands it to mCallBack. The constructor keeps the caller's list itself rather than a copy, so
 * later changes to that list appear once the RecyclerView is notified.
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
import com.norlezo.ventas.model.entity.Compra;

import java.util.List;

public class PurchaseInvoiceAdapter extends RecyclerView.Adapter<PurchaseInvoiceAdapter.InvoiceViewHolder> {

    /**
     * This field is public and the constructor does not set it. It must be assigned before the
     * first tap, because onEvent calls it without a null check.
     */
    public IPurchaseInvoiceCallBack mCallBack;
    private List<Compra> mComprasList;
    private Activity mContext;
    /**
     * Holds the Compra from the latest tap. onClick writes it just before onEvent reads it.
     */
    private Compra mPurchaseSelected;

    void onEvent(View view) {
        mCallBack.callbackCall(mPurchaseSelected,view);
    }

    public PurchaseInvoiceAdapter(List<Compra> comprasList, Activity context) {
        mComprasList = comprasList;
        mContext = context;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchase_invoice, viewGroup, false);
        InvoiceViewHolder viewHolder = new InvoiceViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder pViewHolder, int pPosition) {
        // The RecyclerView supplies the position, which must be within the bounds of mComprasList.
        Compra item = mComprasList.get(pPosition);

        // A null entry skips every setText, so a recycled holder keeps showing the texts of the
        // row it last displayed.
        if (item != null && pViewHolder != null) {

            pViewHolder.txtFecha.setText(StringHelper.getValue(item.getFecha()));
            // The voucher number joins point of sale, voucher type and number with hyphens, each
            // passed through StringHelper.getValue first, e.g. parts 3, A and 1542 give "3-A-1542"
            // when getValue leaves them unchanged.
            pViewHolder.txtNroComprobante.setText(StringHelper.getValue(item.getPunto_venta()) + "-" + StringHelper.getValue(item.getTipo_comprobante()) + "-" + StringHelper.getValue(item.getNumero_comprobante()));
            pViewHolder.txtCuit.setText(StringHelper.getCuitFormat(item.getCuit()));
            pViewHolder.txtRazonSocial.setText(item.getNombre());
            pViewHolder.txtMonto.setText(StringHelper.applyAmountFormat(item.getTotal()));
        }
    }

    public Compra getItem(int position) {
        return mComprasList.get(position);
    }

    @Override
    public int getItemCount() {
        return mComprasList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds one row's views. The card and the ripple are looked up by id, and each gets this
     * holder as its click listener only if the layout contains it.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCard;
        MaterialRippleLayout mRipple;
        TextView txtFecha;
        TextView txtCuit;
        TextView txtNroComprobante;
        TextView txtRazonSocial;
        TextView txtMonto;

        InvoiceViewHolder(View itemView) {
            super(itemView);

            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtCuit = itemView.findViewById(R.id.txtCuit);
            txtNroComprobante = itemView.findViewById(R.id.txtNroComprobante);
            txtRazonSocial = itemView.findViewById(R.id.txtRazonSocial);
            txtMonto = itemView.findViewById(R.id.txtMonto);

            mCard = itemView.findViewById(R.id.cardPurchaseInvoice);
            mRipple = itemView.findViewById(R.id.ripplePurchaseInvoice);
            if (mCard != null) {
                mCard.setOnClickListener(this);
            }
            if (mRipple != null) {
                mRipple.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Adapter position matches mComprasList after pending changes, and is NO_POSITION
            // while the row is being removed.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // getItem reads mComprasList at the time of the tap, so the selection is whatever
            // entry sits at that position now.
            mPurchaseSelected = getItem(pos);
            onEvent(view);
        }
    }

    public interface IPurchaseInvoiceCallBack {
        void callbackCall(Compra purchase, View view);
    }
}
