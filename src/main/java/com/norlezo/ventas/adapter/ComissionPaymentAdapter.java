/*
 * Lists commission payment periods for a seller as tappable cards. Each row binds one
 * VendedorPagoPeriodo: its period, its payments and its formatted amount. The commissions figure
 * is derived by scanning the second list, VendedorComision, for entries with the same period and
 * subtracting their pending and to-verify amounts from the total. A tap on the ripple stores the
 * row in mSelectedVendedorPago and passes it to the public IComissionCallBack through onEvent.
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
import com.norlezo.ventas.model.entity.VendedorComision;
import com.norlezo.ventas.model.entity.VendedorPagoPeriodo;

import java.util.List;

/**
 * Adaptador para la lista de Historial de Comisisones
 */
public class ComissionPaymentAdapter extends RecyclerSwipeAdapter<ComissionPaymentAdapter.ClientViewHolder> {
    /**
     * The rows shown; getItemCount treats null as empty.
     */
    private List<VendedorPagoPeriodo> mComissionPayments;

    /**
     * A lookup list searched by period on every bind; it is not indexed by position.
     */
    private List<VendedorComision> mVendedorComision;
    /**
     * Parent Activity
     */
    private Activity mContext;
    /**
     * Historial Seleccionado
     */
    private VendedorPagoPeriodo mSelectedVendedorPago;

    /**
     * Must be assigned before any tap, because onEvent calls it unguarded.
     */
    public IComissionCallBack mCallBack;

    /**
     * Always preceded by onClick setting mSelectedVendedorPago for the tapped row.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedVendedorPago, v);
    }

    /**
     * Implementación del ViewHolder
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        CardView cardComission;
        TextView txtPeriodo;
        TextView txtPagos;
        TextView txtComisiones;
        TextView txtMonto;
        MaterialRippleLayout ripple;

        ClientViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            cardComission = (CardView) v.findViewById(R.id.cardComissionPayment);
            txtPeriodo = (TextView) v.findViewById(R.id.txtPeriodo);
            txtPagos = (TextView) v.findViewById(R.id.txtPagos);
            txtComisiones = (TextView) v.findViewById(R.id.txtComisiones);
            txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.rippleComissionPayment);

            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The layout position feeds getItem, which reads mComissionPayments directly.
            int position = getLayoutPosition();
            mSelectedVendedorPago = getItem(position);
            ComissionPaymentAdapter.this.onEvent(v);
        }
    }

    /**
     * Both lists are stored as given, so later changes to them show up on the next bind.
     */
    public ComissionPaymentAdapter(List<VendedorPagoPeriodo> comissionPayment, List<VendedorComision> vendedorComision, Activity context) {
        mComissionPayments = comissionPayment;
        mContext = context;
        mVendedorComision = vendedorComision;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comission_payment, parent, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {
        final ClientViewHolder orderVH = new ClientViewHolder(view);
        orderVH.setIsRecyclable(false);
        return orderVH;
    }

    @Override
    public void onBindViewHolder(final ClientViewHolder comission, final int position) {
        final VendedorPagoPeriodo vendedorPagoPeriodo = mComissionPayments.get(position);
        if (vendedorPagoPeriodo == null || comission == null) return;

        // Period, payments and amount are trimmed before display; a null value there throws
        // NullPointerException.
        comission.txtPeriodo.setText(vendedorPagoPeriodo.getPeriodo().trim());
        comission.txtPagos.setText(vendedorPagoPeriodo.getPagos().trim());
        comission.txtMonto.setText(StringHelper.applyAmountFormat(vendedorPagoPeriodo.getMonto().trim()));

        // Matching compares the untrimmed periods; when several entries match, the last one sets
        // the text, and with no match the layout text stays.
        for (VendedorComision vendComision : mVendedorComision) {
            if ((vendComision.getPeriodo().compareTo(vendedorPagoPeriodo.getPeriodo()) == 0)) {
                // Each value is parsed with Double.valueOf, so text that is not a number throws
                // NumberFormatException during binding.
                double totalComision = Double.valueOf(vendComision.getTotal_comisiones());
                double comissionPendientes = Double.valueOf(vendComision.getComisiones_pendientes());
                double comisionsVerificar = Double.valueOf(vendComision.getComisiones_verificar());

                // Example: a total of 1000, 200 pending and 50 to verify give 750.0, which
                // String.valueOf turns into "750.0" before StringHelper formats it.
                comission.txtComisiones.setText(StringHelper.applyAmountFormat(String.valueOf(totalComision - comissionPendientes - comisionsVerificar)));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so an adapter created without data shows nothing.
        if (mComissionPayments == null) {
            return 0;
        }
        return mComissionPayments.size();
    }

    public VendedorPagoPeriodo getItem(int position) {
        return mComissionPayments.get(position);
    }

    @Override
    public int getItemViewType(int Position) {
        return Position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public interface IComissionCallBack {
        void callbackCall(VendedorPagoPeriodo vendedorPagoPeriodo, View view);
    }
}
