/*
 * Displays individual commission payments read-only, one VendedorPago per card, with period, date,
 * formatted amount and notes. Data goes from the constructor's list into onBindViewHolder by
 * position. This adapter has no callback and no selected-item state.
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
import com.norlezo.ventas.model.entity.VendedorPago;

import java.util.List;

/**
 * Adaptador para la lista de detalle de pagos de comisiones
 */
public class ComissionPaymentDetailAdapter extends RecyclerSwipeAdapter<ComissionPaymentDetailAdapter.ClientViewHolder> {
    /**
     * The rows shown, stored as given; null means an empty list.
     */
    private List<VendedorPago> mComissionPaymentsDetail;
    /**
     * Parent Activity
     */
    private Activity mContext;

    /**
     * Implementación del ViewHolder
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        CardView cardComission;
        TextView txtPeriodo;
        TextView txtFecha;
        TextView txtMonto;
        TextView txtNotas;
        MaterialRippleLayout ripple;

        /**
         * Only looks up the child views; no click listener is attached here.
         */
        ClientViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            cardComission = (CardView) v.findViewById(R.id.cardComissionPaymentDetail);
            txtPeriodo = (TextView) v.findViewById(R.id.txtPeriodo);
            txtFecha = (TextView) v.findViewById(R.id.txtFecha);
            txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            txtNotas = (TextView) v.findViewById(R.id.txtNotas);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.rippleComissionPaymentDetail);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    }

    /**
     * The list is not copied, so the caller's later changes appear on the next bind.
     */
    public ComissionPaymentDetailAdapter(List<VendedorPago> comissionPaymentDetail, Activity context) {
        mComissionPaymentsDetail = comissionPaymentDetail;
        mContext = context;
    }

    @Override
    public ComissionPaymentDetailAdapter.ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comission_payment_detail, parent, false);
        return createViewHolder(view);
    }

    private ComissionPaymentDetailAdapter.ClientViewHolder createViewHolder(View view) {
        final ComissionPaymentDetailAdapter.ClientViewHolder orderVH = new ComissionPaymentDetailAdapter.ClientViewHolder(view);
        orderVH.setIsRecyclable(false);
        return orderVH;
    }

    @Override
    public void onBindViewHolder(final ComissionPaymentDetailAdapter.ClientViewHolder comission, final int position) {
        // A null entry returns early and leaves the layout texts.
        final VendedorPago vendedorPagoPeriodo = mComissionPaymentsDetail.get(position);
        if (vendedorPagoPeriodo == null || comission == null) return;

        comission.txtPeriodo.setText(vendedorPagoPeriodo.getPeriodo().trim());
        // The date is shown as is, while period, amount and notes are trimmed.
        comission.txtFecha.setText(vendedorPagoPeriodo.getFecha());
        comission.txtMonto.setText(StringHelper.applyAmountFormat(vendedorPagoPeriodo.getMonto().trim()));
        // Notes are trimmed, so a null note throws NullPointerException during binding.
        comission.txtNotas.setText(vendedorPagoPeriodo.getNotas().trim());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mComissionPaymentsDetail == null) {
            return 0;
        }
        return mComissionPaymentsDetail.size();
    }

    public VendedorPago getItem(int position) {
        return mComissionPaymentsDetail.get(position);
    }

    @Override
    public int getItemViewType(int Position) {
        return Position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

}
