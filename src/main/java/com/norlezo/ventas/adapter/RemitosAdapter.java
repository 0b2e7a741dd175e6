/*
 * Shows a list of Remito records as cards inflated from item_remitos, one per list position, with
 * the date, an "R-" prefixed voucher number, the amount, the formatted CUIT and the matching
 * client's business name. A tap on a row's card or ripple stores that row's Remito in
 * mRemitoSelected and then hands it, with the tapped view, to mCallBack. The callback must
 * therefore be assigned before the first tap. The adapter holds a reference to the caller's list,
 * so changes to that list appear only after the owner notifies the adapter.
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
import com.norlezo.ventas.activities.RemitosActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Remito;

import java.util.List;

public class RemitosAdapter extends RecyclerView.Adapter<RemitosAdapter.InvoiceViewHolder>{
    public IRemitoCallBack mCallBack;
    private Activity mContext;
    private List<Remito> mRemitosList;
    /**
     * Written by the holder's onClick just before onEvent reads it, so it always holds the most
     * recently tapped row.
     */
    private Remito mRemitoSelected;

    /**
     * The activity must be a RemitosActivity, because onBindViewHolder casts it to look up clients
     * by CUIT.
     */
    public RemitosAdapter(List<Remito> list, Activity activity) {
        this.mRemitosList = list;
        this.mContext =activity;
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_remitos, viewGroup, false);
        return new InvoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        final Remito remito = mRemitosList.get(position);
        if(remito == null || holder == null)
            return;

        holder.txtFecha.setText(StringHelper.getValue(remito.getFecha()));
        holder.txtComprobante.setText("R-"+ remito.getNumero_comprobante());
        // Only a non-empty amount that parses above zero is formatted; an amount such as "0" or
        // "-15" is shown exactly as stored.
        if(!StringHelper.isEmpty(remito.getMonto()) && Double.valueOf(remito.getMonto()) > 0)
            holder.txtMonto.setText(StringHelper.formatAmount(remito.getMonto()));
        else
            holder.txtMonto.setText(remito.getMonto());

        // The client field holds the CUIT; fall back to the CUIT field when it is empty
        String cuit = remito.getCliente();
        if(StringHelper.isEmpty(cuit))
            cuit = remito.getCuit();

        holder.txtCuit.setText(StringHelper.getCuitFormat(cuit));
        // The lookup runs on every bind. When no client matches, or its business name is empty,
        // the name view is cleared, which also removes text left from the row this holder showed
        // before.
        Cliente cliente = ((RemitosActivity) mContext).getClienteByCuit(cuit);
        if(cliente != null && !StringHelper.isEmpty(cliente.getRazon_social())){
            holder.txtCliente.setText(cliente.getRazon_social().toUpperCase());
        } else {
            holder.txtCliente.setText("");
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

    void onEvent(View v){
        mCallBack.callbackCall(mRemitoSelected, v);
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtFecha, txtComprobante, txtMonto;
        CardView mCard;
        MaterialRippleLayout mRipple; //Ripple.
        TextView txtCuit, txtCliente;


        InvoiceViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtMonto = itemView.findViewById(R.id.txtMonto);

            mCard = (CardView) itemView.findViewById(R.id.cardInvoice);
            mRipple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleInvoice);

            txtCuit = itemView.findViewById(R.id.txtCuit);
            txtCliente = itemView.findViewById(R.id.txtCliente);


            // The card and the ripple route to the same handler; either one may be absent from the
            // layout and is then skipped.
            if (null != mCard)
                mCard.setOnClickListener(this);

            if (null != mRipple)
                mRipple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) occurs while a row is being removed or a layout pass is pending, so
            // the tap is ignored instead of indexing the list with -1.
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            mRemitoSelected = getItem(position);
            onEvent(v);
        }
    }

    public interface IRemitoCallBack{
        void callbackCall(Remito remito, View v);
    }
}
