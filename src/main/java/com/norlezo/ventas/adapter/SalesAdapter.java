/*
 * Shows a list of monthly sale-and-collection records in a swipeable RecyclerView, in one of three
 * modes fixed at construction: sales, collections, or a comparison of both. The mode picks the row
 * layout when holders are created and picks which totals are written when rows are bound. Currency
 * and commission strings, also fixed at construction, choose between peso and dollar getters and
 * between commission variants. A tap on a row stores the tapped record in mSelectedSale and then
 * hands it, with the tapped view, to mCallBack, which must be assigned before any row is clicked.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.VentaCobro;

import java.util.List;

public class SalesAdapter extends RecyclerSwipeAdapter<SalesAdapter.ClientViewHolder> {

    /**
     * Stored but not read anywhere in this class; inflation uses the parent's context instead.
     */
    private Activity mContext;
    /**
     * Held by reference, so rows reflect whatever the caller's list holds when each row is bound.
     */
    private List<VentaCobro> mSalesList;
    /**
     * Written by a row click just before onEvent reads it; it holds the last tapped record.
     */
    private VentaCobro mSelectedSale;
    private String mCurrency;
    private String mComision;
    /**
     * Expected to be one of the three TYPE constants below; any other value inflates the
     * comparison layout but fills only the period text.
     */
    private int mSalesType;
    public static final int TYPE_VENTAS = 0;
    public static final int TYPE_COBROS = 1;
    public static final int TYPE_COMPARATIVO = 2;
    /**
     * Public and never set here, so the owner assigns it; a click while it is null throws in
     * onEvent.
     */
    public ISalesCallBack mCallBack;

    public SalesAdapter(List<VentaCobro> data, Activity context, int type,
                         String currency, String comision) {
        mSalesList = data;
        mContext = context;
        mSalesType = type;
        mCurrency = currency;
        mComision = comision;
    }

    /**
     * Chooses the layout from mSalesType, not from viewType, so every row in one adapter shares a
     * layout and a mode other than 0 or 1 falls to the comparison layout.
     */
    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (mSalesType) {
            case TYPE_VENTAS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales, parent, false);
                break;
            case TYPE_COBROS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales_charge, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales_comparative, parent, false);
                break;
        }
        return createViewHolder(view);
    }

    /**
     * Marking the holder non-recyclable, together with getItemViewType returning the position,
     * keeps RecyclerView from moving a holder built for one row onto another.
     */
    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder vh;
        vh = new ClientViewHolder(view);
        vh.setIsRecyclable(false);
        return vh;
    }

    /**
     * This method returns the amount in millions. The amount must be in pesos value.
     * @param amount Amount to format.
     * @return Amount formatted in Millions of pesos.
     */
    private String getHtmlBalance(Double amount) {
        String beginHtml = "<small>$</small>&#160;";
        String endHtml = "<small>&#160;MM</small>";
        // Converts pesos to millions, e.g. 2,345,678 gives 2.345678, which formats to "2.35" and
        // becomes "2,35". The amount must be non-null because it is unboxed here.
        double amountInMillions = amount / 1000000;
        // String.format uses the default locale, so where that locale already writes a comma the
        // replace changes nothing; the result for the example is the "$" tag, a non-breaking
        // space, "2,35", then a small non-breaking-space "MM".
        return beginHtml +
                String.format("%.2f", amountInMillions).replace(".", ",") +
                endHtml;

    }

    /**
     * Unlike the peso version, this keeps the amount unscaled and defers the digits to
     * StringHelper; the text is built three times from the same input.
     */
    private String getUSDHtmlBalance(Double amount) {
        String beginHtml = "<small><small>USD </small></small>&#160;";
        String endHtml = "";

        // When the formatted amount runs past 7 characters it is returned bare, dropping the "USD"
        // prefix; at 7 or fewer characters the doubly shrunk prefix and a non-breaking space go in
        // front.
        return (StringHelper.formatAmountWithOutDecimals(String.valueOf(amount)).length() > 7) ?
                StringHelper.formatAmountWithOutDecimals(String.valueOf(amount)) :
                beginHtml + StringHelper.formatAmountWithOutDecimals(String.valueOf(amount)) + endHtml;
    }

    /**
     * Binds one record: the period always, then only the views the current mode needs. Currency
     * "ARS" selects peso getters shown in millions, any other currency selects dollar getters; for
     * collections and comparison, "COMISION" and "SIN_COMISION" pick commission variants and any
     * other value picks the plain totals.
     */
    @Override
    public void onBindViewHolder(ClientViewHolder viewHolder, int position) {

        VentaCobro sale = mSalesList.get(position);

        // The holder check comes after the list lookup, so a null holder still requires a valid
        // position.
        if (sale == null || viewHolder == null) {
            return;
        }

        // Year and month are joined with a hyphen and no padding is added here.
        viewHolder.txtPeriodo.setText(sale.getAnio() + "-" + sale.getMes());

        if (mSalesType == TYPE_VENTAS) {
            // mCurrency must be non-null for every mode but the fallback, since compareTo is
            // called on it.
            if (mCurrency.compareTo("ARS") == 0) {
                viewHolder.txtVentas.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_ventas_ars())));
                viewHolder.txtImpuestos.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_impuestos_ars())));
                viewHolder.txtVentasNetas.setText(Html.fromHtml(getHtmlBalance(sale.getVentas_netas_ars())));
            }
            else {
                viewHolder.txtVentas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_ventas_usd())));
                viewHolder.txtImpuestos.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_impuestos_usd())));
                viewHolder.txtVentasNetas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getVentas_netas_usd())));
            }
        }

        // Collections fill four views (cash, cheques, banks, total); each needs a matching id in
        // the collections layout or setText throws.
        if (mSalesType == TYPE_COBROS) {
            if (mCurrency.compareTo("ARS") == 0) {
                // mComision is only read in the collections and comparison branches, so it may be
                // null when the adapter shows sales.
                if (mComision.compareTo("COMISION") == 0) {
                    viewHolder.txtCaja.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_caja_ars_con_comision())));
                    viewHolder.txtCheques.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cheques_ars_con_comision())));
                    viewHolder.txtBancos.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_bancos_ars_con_comision())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cobros_ars_con_comision())));
                } else if (mComision.compareTo("SIN_COMISION") == 0) {
                    viewHolder.txtCaja.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_caja_ars_sin_comision())));
                    viewHolder.txtCheques.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cheques_ars_sin_comision())));
                    viewHolder.txtBancos.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_bancos_ars_sin_comision())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cobros_ars_sin_comision())));
                } else {
                    viewHolder.txtCaja.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_caja_ars())));
                    viewHolder.txtCheques.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cheques_ars())));
                    viewHolder.txtBancos.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_bancos_ars())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cobros_ars())));
                }
            } else {
                if (mComision.compareTo("COMISION") == 0) {
                    viewHolder.txtCaja.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_caja_usd_con_comision())));
                    viewHolder.txtCheques.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cheques_usd_con_comision())));
                    viewHolder.txtBancos.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_bancos_usd_con_comision())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cobros_usd_con_comision())));
                } else if (mComision.compareTo("SIN_COMISION") == 0) {
                    viewHolder.txtCaja.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_caja_usd_sin_comision())));
                    viewHolder.txtCheques.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cheques_usd_sin_comision())));
                    viewHolder.txtBancos.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_bancos_usd_sin_comision())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cobros_usd_sin_comision())));
                } else {
                    viewHolder.txtCaja.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_caja_usd())));
                    viewHolder.txtCheques.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cheques_usd())));
                    viewHolder.txtBancos.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_bancos_usd())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cobros_usd())));
                }
            }
        }

        // Comparison always shows gross and net sales from the same getters and varies only the
        // collections total by the commission setting.
        if (mSalesType == TYPE_COMPARATIVO) {
            if (mCurrency.compareTo("ARS") == 0) {
                if (mComision.compareTo("COMISION") == 0) {
                    viewHolder.txtVentas.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_ventas_ars())));
                    viewHolder.txtVentasNetas.setText(Html.fromHtml(getHtmlBalance(sale.getVentas_netas_ars())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cobros_ars_con_comision())));
                } else if (mComision.compareTo("SIN_COMISION") == 0) {
                    viewHolder.txtVentas.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_ventas_ars())));
                    viewHolder.txtVentasNetas.setText(Html.fromHtml(getHtmlBalance(sale.getVentas_netas_ars())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cobros_ars_sin_comision())));
                } else {
                    viewHolder.txtVentas.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_ventas_ars())));
                    viewHolder.txtVentasNetas.setText(Html.fromHtml(getHtmlBalance(sale.getVentas_netas_ars())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getHtmlBalance(sale.getTotal_cobros_ars())));
                }
            } else {
                if (mComision.compareTo("COMISION") == 0) {
                    viewHolder.txtVentas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_ventas_usd())));
                    viewHolder.txtVentasNetas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getVentas_netas_usd())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cobros_usd_con_comision())));
                } else if (mComision.compareTo("SIN_COMISION") == 0) {
                    viewHolder.txtVentas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_ventas_usd())));
                    viewHolder.txtVentasNetas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getVentas_netas_usd())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cobros_usd_sin_comision())));
                } else {
                    viewHolder.txtVentas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_ventas_usd())));
                    viewHolder.txtVentasNetas.setText(Html.fromHtml(getUSDHtmlBalance(sale.getVentas_netas_usd())));
                    viewHolder.txtTotalCobros.setText(Html.fromHtml(getUSDHtmlBalance(sale.getTotal_cobros_usd())));
                }
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return mSalesList == null ? 0 : mSalesList.size();
    }

    /**
     * No bounds or null check; callers must pass a position inside the current list.
     */
    public VentaCobro getItem(int position) {
        return mSalesList.get(position);
    }

    /**
     * Implemented by the owner to react to a tapped row; it receives the record and the view that
     * was clicked.
     */
    public interface ISalesCallBack {
        public void callbackCall(VentaCobro sale, View view);
    }

    /**
     * Reads mSelectedSale, so it must run after onClick has stored the tapped record.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedSale, view);
    }

    /**
     * Gives each row its own view type; with non-recyclable holders this keeps one holder per
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The swipe library looks up this same id in every row, so each of the three layouts must
     * contain a view with id swipe.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Looks up every field that any mode uses; views missing from the inflated layout come back
     * null and stay unused unless that mode writes them.
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardSales;
        TextView txtPeriodo;
        TextView txtVentas;
        TextView txtImpuestos;
        TextView txtVentasNetas;
        TextView txtCaja;
        TextView txtCheques;
        TextView txtBancos;
        TextView txtTotalCobros;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);

            cardSales = (CardView) itemView.findViewById(R.id.cardSale);
            txtPeriodo = (TextView) itemView.findViewById(R.id.txtPeriodo);
            txtVentas = (TextView) itemView.findViewById(R.id.txtVentas);
            txtImpuestos = (TextView) itemView.findViewById(R.id.txtImpuestos);
            txtVentasNetas = (TextView) itemView.findViewById(R.id.txtVentasNetas);
            txtCaja = (TextView) itemView.findViewById(R.id.txtCaja);
            txtCheques = (TextView) itemView.findViewById(R.id.txtCheques);
            txtBancos = (TextView) itemView.findViewById(R.id.txtBancos);
            txtTotalCobros = (TextView) itemView.findViewById(R.id.txtTotalCobros);

            // Each layout must contain rippleSale, since the listener is attached without a null
            // check; the ripple, not the whole card, receives taps.
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleSale);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            }
            // The layout position is read at tap time, so the record reflects the row's current
            // place in the list.
            int pos = getLayoutPosition();
            mSelectedSale = getItem(pos);
            onEvent(view);
        }
    }  // ClientViewHolder
}
