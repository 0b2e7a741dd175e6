/*
 * Lists cash movements (Movimiento) as cards with date, user, signed amount, new balance, movement
 * type and detail, and forwards a tapped movement to mCallBack. The amount is drawn in the credit
 * color by default and in the debit color when it parses as a negative number. Holders are never
 * recycled and each position is its own view type, so every row is bound in a holder of its own.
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
import com.norlezo.ventas.model.entity.Movimiento;

import java.util.List;

public class CajaAdapter extends RecyclerView.Adapter<CajaAdapter.CashViewHolder> {

    /**
     * Must be set before any row is tapped; onEvent calls it without a check.
     */
    public ICashCallBack mCallBack;
    private Movimiento mSelectedMovement;
    /**
     * The caller's list, kept by reference; a null list counts as empty.
     */
    private List<Movimiento> mMovementList;
    private Activity mContext;

    public class CashViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardOrder;
        TextView txtFechaMovimiento;
        TextView txtUsuarioMovimiento;
        TextView txtMonto;
        TextView txtSaldoCaja;
        TextView txtDetalleOperacion;
        TextView txtTipoMovimiento;

        MaterialRippleLayout ripple;

        CashViewHolder(View view) {
            super(view);

            cardOrder = view.findViewById(R.id.cardMovement);
            txtFechaMovimiento = view.findViewById(R.id.txtFechaMovimiento);
            txtUsuarioMovimiento = view.findViewById(R.id.txtUsuarioMovimiento);
            txtMonto = view.findViewById(R.id.txtMonto);
            txtSaldoCaja = view.findViewById(R.id.txtSaldoCaja);
            txtDetalleOperacion = view.findViewById(R.id.txtDetalleOperacion);
            txtTipoMovimiento = view.findViewById(R.id.txtTipoMovimiento);

            ripple = view.findViewById(R.id.rippleMovement);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Layout position at tap time picks the movement that onEvent passes to the callback.
            int position = getLayoutPosition();
            mSelectedMovement = getItem(position);
            onEvent(view);
        }
    }

    public CajaAdapter(List<Movimiento> data, Activity context) {
        this.mMovementList = data;
        this.mContext = context;
    }

    public interface ICashCallBack {
        void callbackCall(Movimiento objeto, View v);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedMovement, v);
    }

    @Override
    public CajaAdapter.CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_movement, parent, false);
        return createViewHolder(view);
    }

    private CajaAdapter.CashViewHolder createViewHolder(View view) {
        CajaAdapter.CashViewHolder holder = new CashViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(CajaAdapter.CashViewHolder holder, int position) {
        Movimiento movement = mMovementList.get(position);

        if (movement == null || holder == null)
            return;

        holder.txtFechaMovimiento.setText(StringHelper.shortDate(movement.getFecha()));
        if (!StringHelper.isEmpty(movement.getUsuario())) {
            holder.txtUsuarioMovimiento.setText(movement.getUsuario().toUpperCase());
        }

        // Los montos negativos se muestran con el color de debito
        holder.txtMonto.setTextColor(mContext.getResources().getColor(R.color.credit));
        // The credit color is set first and switched to debit only for a non-empty numeric amount
        // below zero, e.g. "-150.5" is debit while "abc" or "20" stay credit.
        if (!StringHelper.isEmpty(movement.getMonto()) && StringHelper.isDouble(movement.getMonto())) {
            if (Double.valueOf(movement.getMonto()) < 0) {
                holder.txtMonto.setTextColor(mContext.getResources().getColor(R.color.debit));
            }
        }

        // Currency symbol from getCurrency joined with the formatted amount, no space between; the
        // new balance below is built the same way.
        holder.txtMonto.setText(StringHelper.getCurrency(movement.getMoneda()) +
                StringHelper.formatAmount(movement.getMonto()));

        holder.txtSaldoCaja.setText(StringHelper.getCurrency(movement.getMoneda()) +
                StringHelper.formatAmount(
                        movement.getSaldo_nuevo()));

        // The type is shown after a " - " separator only when present; otherwise the view keeps
        // its layout text.
        if (movement.getTipo_movimiento() != null && !StringHelper.isEmpty(movement.getTipo_movimiento()))
            holder.txtTipoMovimiento.setText(" - " + movement.getTipo_movimiento());

        // The detail is shown when present, the notes otherwise.
        if (!StringHelper.isEmpty(movement.getDetalle())) {
            holder.txtDetalleOperacion.setText(movement.getDetalle());
        } else {
            holder.txtDetalleOperacion.setText(movement.getNotas());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        if (mMovementList == null)
            return 0;
        return mMovementList.size();
    }

    public Movimiento getItem(int position) {
        return mMovementList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is a distinct view type, so no holder is shared between rows.
        return position;
    }
}
