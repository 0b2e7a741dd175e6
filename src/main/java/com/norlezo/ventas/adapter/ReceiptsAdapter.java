/*
 * Shows Recibo receipts as cards and filters them by client name or order id. mReceiptsList is the
 * list that binding and clicks read. mOriginalValues is a copy made in the constructor, and every
 * filter searches it. mDisplayedValues holds the latest filter result. publishResults points
 * mReceiptsList at that result, reports the new count to a hosting RecibosActivity, and redraws
 * the list. update replaces only mReceiptsList, so a later filter still searches the rows from the
 * constructor.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.RecibosActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Recibo;

import java.util.ArrayList;
import java.util.List;

public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsAdapter.PaymentViewHolder> implements Filterable {

    /**
     * Public and unset by the constructor; it must be assigned before a tap calls onEvent.
     */
    public IReceiptCallBack mCallBack;
    private List<Recibo> mReceiptsList;
    private Activity mContext;
    private Recibo mReceiptSelected;
    /**
     * Starts as a copy of the constructor's list, and publishResults replaces it with each filter
     * result.
     */
    private ArrayList<Recibo> mDisplayedValues;
    /**
     * The source list for every filter pass; an empty constraint returns this object itself as the
     * result.
     */
    private ArrayList<Recibo> mOriginalValues;

    void onEvent(View view) {
        mCallBack.callbackCall(mReceiptSelected, view);
    }

    public ReceiptsAdapter(List<Recibo> receiptsList, Activity context) {
        mReceiptsList = receiptsList;
        // Both are independent copies, so later changes to the caller's list reach mReceiptsList
        // but not the filter's source.
        mDisplayedValues = new ArrayList<>(receiptsList);
        mOriginalValues = new ArrayList<>(receiptsList);
        mContext = context;
    }

    /**
     * Mostramos el total de recibos.
     */
    private void refreshShowItemsCount() {
        // The count is reported only when the host is a RecibosActivity; any other Activity gets
        // no count update.
        if (mReceiptsList != null && mContext instanceof RecibosActivity) {
            ((RecibosActivity) mContext).showTotalItemsInfo(mReceiptsList.size());
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread, so the list swap and notifyDataSetChanged
        // happen on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mDisplayedValues = (ArrayList<Recibo>) results.values; // Permite mostrar los resultados filtrados
                // From here on, binding and clicks read the filter result. For an empty constraint
                // this is the mOriginalValues object itself.
                mReceiptsList = mDisplayedValues;
                refreshShowItemsCount();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Recibo> FilteredArrList = new ArrayList<Recibo>();

                // If no original copy exists, the list currently displayed becomes the source.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Recibo>(mDisplayedValues); // saves the original data in mOriginalValues
                }
                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The constraint is lower-cased once so every comparison below is
                    // case-insensitive, e.g. "ANA" becomes "ana" and matches client "Mariana".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {

                        String nombreCliente = mOriginalValues.get(i).getCliente_nombre();
                        // The order id goes through String.valueOf, so ids match by substring,
                        // e.g. constraint "20" matches id 1203.
                        String comprobante = String.valueOf(mOriginalValues.get(i).getPedido_id());

                        if ((!StringHelper.isEmpty(nombreCliente) && nombreCliente.toLowerCase().contains(constraint.toString())) || (!StringHelper.isEmpty(comprobante) && comprobante.toLowerCase().contains(constraint.toString()))) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    /**
     * Replaces the shown rows with a copy of rows; mOriginalValues and mDisplayedValues stay as
     * they were.
     */
    public void update(List<Recibo> rows) {
        mReceiptsList = new ArrayList<>(rows);
        notifyDataSetChanged();
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_receipts, viewGroup, false);
        PaymentViewHolder viewHolder = new PaymentViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder pViewHolder, int pPosition) {
        // Reads whichever list is current: the constructor's list, the last filter result or the
        // last update copy.
        Recibo item = mReceiptsList.get(pPosition);

        if (item != null && pViewHolder != null) {
            pViewHolder.txtFecha.setText(item.getFecha());
            pViewHolder.txtCliente.setText(StringHelper.unescapeHtml(item.getCliente_nombre()));
            pViewHolder.txtComprobante.setText(StringHelper.formatReceiptNumber(item.getNumero(), item.getAnio()));

            // The total first gets a small "$" prefix through Html.fromHtml; the check below can
            // replace it with a USD amount.
            pViewHolder.txtMontoTotal.setText(Html.fromHtml("<small>$</small>" + " " + StringHelper.formatAmount(item.getTotal())));
            // Cash and dollar amounts are parsed as dot-thousands, comma-decimal text: "1.500,50"
            // becomes "1500,50" after removing dots and "1500.50" after swapping the comma, i.e.
            // 1500.5. A parse failure or a null field is caught, and the peso total stays on
            // screen.
            try {
                // Sin efectivo y con dólares: se muestra el monto en USD
                if (Double.valueOf(item.getEfectivo().trim().replace(".", "").replace(",", ".")) * 1 == 0
                        && Double.valueOf(item.getDolares().trim().replace(".", "").replace(",", ".")) * 1 > 0)
                    pViewHolder.txtMontoTotal.setText(Html.fromHtml("<small>USD</small>" + " " + StringHelper.formatAmount(item.getDolares())));
            } catch (Exception ex) {
            }
        }
    }

    public Recibo getItem(int position) {
        return mReceiptsList.get(position);
    }

    @Override
    public int getItemCount() {
        return mReceiptsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface IReceiptCallBack {
        void callbackCall(Recibo receipt, View view);
    }

    /**
     * Holds one row's views. Unlike in the other adapters, the card and the ripple get their
     * listener without a null check, so item_receipts must contain both ids.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCard;
        MaterialRippleLayout rippleReceipt;
        TextView txtFecha;
        TextView txtCliente;
        TextView txtComprobante;
        TextView txtMontoTotal;
        RelativeLayout relativeContainer;

        PaymentViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtCliente = itemView.findViewById(R.id.txtCliente);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtMontoTotal = itemView.findViewById(R.id.txtMontoTotal);
            relativeContainer = itemView.findViewById(R.id.relativeContainer);
            rippleReceipt = itemView.findViewById(R.id.rippleReceipt);

            mCard = itemView.findViewById(R.id.cardReceipt);
            mCard.setOnClickListener(this);
            rippleReceipt.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes mReceiptsList as currently bound. The selection is
            // stored before onEvent hands it to the callback.
            int pos = getLayoutPosition();
            mReceiptSelected = getItem(pos);
            onEvent(view);
        }
    }
}
