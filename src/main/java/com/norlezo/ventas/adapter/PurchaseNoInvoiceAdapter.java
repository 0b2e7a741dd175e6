/*
 * Shows a list of Gasto expenses as cards and reports taps through IPurchaseNoInvoiceCallBack.
 * Each bind shows the date, a company label resolved from the stored CUIT, the name and
 * description upper-cased, the user and the formatted amount. getEmpresaByCuit resolves the label
 * against the company list in the UserController singleton's config. A tap on the card or ripple
 * stores the Gasto in mSelectedItem, and onEvent passes it to mCallBack.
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
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.Gasto;
import com.norlezo.ventas.utils.Constantes;

import java.util.List;

public class PurchaseNoInvoiceAdapter extends RecyclerView.Adapter<PurchaseNoInvoiceAdapter.NoInvoiceViewHolder> {

    /**
     * This field is public and the constructor does not set it, so it must be assigned before any
     * tap reaches onEvent.
     */
    public IPurchaseNoInvoiceCallBack mCallBack;
    private List<Gasto> mGastosList;
    private Activity mContext;
    /**
     * Written by onClick and read by onEvent right after, so it always refers to the most recent
     * tap.
     */
    private Gasto mSelectedItem;

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedItem, view);
    }

    public PurchaseNoInvoiceAdapter(List<Gasto> gastosList, Activity context) {
        mGastosList = gastosList;
        mContext = context;
    }

    @Override
    public NoInvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchase_no_invoice, viewGroup, false);
        NoInvoiceViewHolder viewHolder = new NoInvoiceViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NoInvoiceViewHolder pViewHolder, int pPosition) {
        Gasto item = mGastosList.get(pPosition);

        // A null entry skips all setText calls, and the recycled holder keeps the previous row's
        // texts.
        if (item != null && pViewHolder != null) {
            pViewHolder.txtFecha.setText(StringHelper.getValue(item.getFecha()));
            // Shows the company's short name when the CUIT matches a configured company, otherwise
            // the raw stored CUIT.
            pViewHolder.txtEmpresa.setText(StringHelper.getValue(getEmpresaByCuit(item.getEmpresa())));

            // Empty fields are replaced with Constantes.EMPTY on the Gasto object itself, so the
            // change stays in the list and is made before the trim and upper-casing below read
            // these fields.
            if (StringHelper.isEmpty(item.getNombre()))
                item.setNombre(Constantes.EMPTY);

            if (StringHelper.isEmpty(item.getDescripcion()))
                item.setDescripcion(Constantes.EMPTY);

            // For example, name " taxi" and description "aeropuerto " become "TAXI AEROPUERTO".
            pViewHolder.txtDescripcion.setText(item.getNombre().trim().toUpperCase() + " " + item.getDescripcion().trim().toUpperCase());
            pViewHolder.txtGastoUsuario.setText(StringHelper.getValue(item.getGasto_usuario()));
            pViewHolder.txtMonto.setText(StringHelper.applyAmountFormat(item.getMonto()));
        }
    }

    /**
     * Fetches the company list from the config on every call, which means once per bind. The CUIT
     * is returned unchanged when it is empty, when the list is null or empty, or when no company
     * matches.
     */
    private String getEmpresaByCuit(String cuit) {
        String empresa = cuit;
        List<Empresa> listaEmpresas = UserController.getInstance().getConfig().getEmpresas();
        if (StringHelper.isEmpty(cuit) || listaEmpresas == null || listaEmpresas.size() == 0)
            return empresa;

        for (Empresa item : listaEmpresas) {
            // Null entries and entries with a CUIT of zero or less are skipped. A match requires
            // the decimal form of the numeric CUIT to equal the string exactly, so "0123" does not
            // match a company whose CUIT is 123. The first match wins.
            if (item != null && item.getCuit() > 0) {
                if (String.valueOf(item.getCuit()).compareTo(cuit) == 0) {
                    empresa = item.getNombre_corto();
                    break;
                }
            }
        }

        return empresa;
    }

    public Gasto getItem(int position) {
        return mGastosList.get(position);
    }

    @Override
    public int getItemCount() {
        return mGastosList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds one row's views. The card and the ripple get this holder as their click listener only
     * if they are present in item_purchase_no_invoice.
     */
    public class NoInvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCard;
        MaterialRippleLayout mRipple;
        TextView txtFecha;
        TextView txtEmpresa;
        TextView txtDescripcion;
        TextView txtGastoUsuario;
        TextView txtMonto;

        NoInvoiceViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtEmpresa = itemView.findViewById(R.id.txtEmpresa);
            txtDescripcion = itemView.findViewById(R.id.txtDescripcion);
            txtGastoUsuario = itemView.findViewById(R.id.txtGastoUsuario);
            txtMonto = itemView.findViewById(R.id.txtMonto);

            mCard = itemView.findViewById(R.id.cardPurchaseNoInvoice);
            mRipple = itemView.findViewById(R.id.ripplePurchaseNoInvoice);
            if (mCard != null) {
                mCard.setOnClickListener(this);
            }
            if (mRipple != null) {
                mRipple.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Adapter position indexes mGastosList directly, and the selection is set before the
            // callback reads it.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            mSelectedItem = getItem(pos);
            onEvent(view);
        }
    }

    public interface IPurchaseNoInvoiceCallBack {
        void callbackCall(Gasto gasto, View view);
    }
}
