/*
 * Shows one commission period's summary for a seller and lets the user drill into its orders or
 * payments. onCreate reads a VendedorComision and several lists from the launching Intent, wires
 * the rows and the floating button to onClick, and fills the rows through showDetails only when
 * the commission extra is present. Row taps go through goToPedidos, which forwards the displayed
 * period and, for the collected, pending and to-verify rows, an order status. The button instead
 * filters the payment list to this period and opens the payment detail screen with that period's
 * payment total.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.VendedorComision;
import com.norlezo.ventas.model.entity.VendedorPago;
import com.norlezo.ventas.model.entity.VendedorPagoPeriodo;

import java.util.ArrayList;
import java.util.List;

public class ComisionDetalleActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mLinearPeriodo;
    private TextView mTxtPeriodo;
    private LinearLayout mLinearTotalVentas;
    private TextView mTxtTotalVentas;
    private LinearLayout mLinearTotalComisiones;
    private TextView mTxtTotalComisiones;
    private LinearLayout mLinearComisionesCobradas;
    private TextView mTxtComisionesCobradas;
    private TextView mTxtPorcentajeCobradas;
    private LinearLayout mLinearComisionesPendientes;
    private TextView mTxtComisionesPendientes;
    private TextView mTxtPorcentajePendientes;
    private LinearLayout mLinearComisionesVerificar;
    private TextView mTxtComisionesVerificar;
    private TextView mTxtPorcentajeVerificar;
    private LinearLayout mLinearPeriodoPagos;
    private TextView mTxtPeriodoPagos;
    private LinearLayout mLinearPeriodoSaldo;
    private TextView mTxtPeriodoSaldo;
    private FloatingActionButton mFabDetail;
    private VendedorComision mVendedorComision;
    private List<VendedorComision> mVendedorComisionPagos;
    private List<VendedorPago> mVendedorPagos;
    private List<VendedorPagoPeriodo> mVendedorPagosPeriodo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comision_detalle);

        mTxtPeriodo = (TextView) findViewById(R.id.txtPeriodo);
        mTxtTotalVentas = (TextView) findViewById(R.id.txtTotalVentas);
        mTxtTotalComisiones = (TextView) findViewById(R.id.txtTotalComisiones);
        mTxtComisionesCobradas = (TextView) findViewById(R.id.txtComisionesCobradas);
        mTxtPorcentajeCobradas = (TextView) findViewById(R.id.txtPorcentajeCobradas);
        mTxtComisionesPendientes = (TextView) findViewById(R.id.txtComisionesPendientes);
        mTxtPorcentajePendientes = (TextView) findViewById(R.id.txtPorcentajePendientes);
        mTxtComisionesVerificar = (TextView) findViewById(R.id.txtComisionesVerificar);
        mTxtPorcentajeVerificar = (TextView) findViewById(R.id.txtPorcentajeVerificar);
        mTxtPeriodoPagos = (TextView) findViewById(R.id.txtPeriodoPagos);
        mTxtPeriodoSaldo = (TextView) findViewById(R.id.txtPeriodoSaldo);
        mLinearPeriodo = (LinearLayout) findViewById(R.id.linear_periodo);
        mLinearTotalVentas = (LinearLayout) findViewById(R.id.linear_total_ventas);
        mLinearTotalComisiones = (LinearLayout) findViewById(R.id.linear_total_comisiones);
        mLinearPeriodoPagos = (LinearLayout) findViewById(R.id.linear_periodo_pagos);
        mLinearPeriodoSaldo = (LinearLayout) findViewById(R.id.linear_periodo_saldo);
        mLinearComisionesCobradas = (LinearLayout) findViewById(R.id.linear_comisiones_cobradas);
        mLinearComisionesPendientes = (LinearLayout) findViewById(R.id.linear_comisiones_pendientes);
        mLinearComisionesVerificar = (LinearLayout) findViewById(R.id.linear_comisiones_verificar);
        mFabDetail =(FloatingActionButton) findViewById(R.id.fabDetail);
        // Extras are read by key and are null when the launcher did not put them; the commission
        // is null-checked below and mVendedorPagos is checked in onClick before use.
        mVendedorComision = getIntent().getParcelableExtra("KEY_COMISSION_DETAILS");
        mVendedorPagos = getIntent().getParcelableArrayListExtra("KEY_COMISSION_PAYMENTS");
        mVendedorPagosPeriodo = getIntent().getParcelableArrayListExtra("KEY_COMISSION_PAYMENTS_PERIOD");
        mVendedorComisionPagos = getIntent().getParcelableArrayListExtra("KEY_COMISSION_TOTAL_PAYMENTS");

        initialize();
        // Listeners are attached before details are filled, so the rows stay clickable even
        // without the commission extra, and then goToPedidos sends the still-empty period text.
        setupNavigationDrawer();

        if (mVendedorComision != null)showDetails();
    }

    /**
     * Registers this activity as the one click handler for all eight rows and the button; onClick
     * tells them apart by view id.
     */
    private void initialize(){

        mLinearPeriodo.setOnClickListener(this);
        mLinearTotalVentas.setOnClickListener(this);
        mLinearTotalComisiones.setOnClickListener(this);
        mLinearPeriodoPagos.setOnClickListener(this);
        mLinearPeriodoSaldo.setOnClickListener(this);
        mLinearComisionesCobradas.setOnClickListener(this);
        mLinearComisionesPendientes.setOnClickListener(this);
        mLinearComisionesVerificar.setOnClickListener(this);
        mFabDetail.setOnClickListener(this);
    }


    /**
     * Writes the period text that goToPedidos later reads back, so the period sent onward is the
     * raw value as shown.
     */
    private void showDetails(){
        mTxtPeriodo.setText(mVendedorComision.getPeriodo());
        showOrHideAmount(mTxtTotalVentas,mVendedorComision.getTotal_ventas());
        showOrHideAmount(mTxtTotalComisiones,mVendedorComision.getTotal_comisiones());
        showOrHideAmount(mTxtComisionesCobradas,mVendedorComision.getComisiones_cobradas());
        // Percentages are built as HTML so the percent sign renders smaller; a value of 40 shows
        // as (40%) with a reduced percent sign.
        mTxtPorcentajeCobradas.setText(Html.fromHtml("(" + mVendedorComision.getPorcentaje_cobradas() + "<small>%</small>" + ")"));
        showOrHideAmount(mTxtComisionesPendientes,mVendedorComision.getComisiones_pendientes());
        mTxtPorcentajePendientes.setText(Html.fromHtml("(" + mVendedorComision.getPorcentaje_pendientes() + "<small>%</small>" + ")"));
        showOrHideAmount(mTxtComisionesVerificar,mVendedorComision.getComisiones_verificar());
        mTxtPorcentajeVerificar.setText(Html.fromHtml("(" + mVendedorComision.getPorcentaje_verficar() + "<small>%</small>" + ")"));
        showOrHideAmount(mTxtPeriodoPagos,mVendedorComision.getPeriodo_pagos());
        showOrHideAmount(mTxtPeriodoSaldo,mVendedorComision.getPeriodo_saldo());
    }

    /**
     * Formats a numeric string as a dollar amount, or hides the view when the string is empty;
     * INVISIBLE rather than GONE keeps the row's space so the layout does not shift.
     */
    private void showOrHideAmount(TextView pTxt, String pAmount){

        if(StringHelper.isEmpty(pAmount)){
            pTxt.setVisibility(View.INVISIBLE);
        }else{

            // The amount must parse as a double; Double.valueOf throws NumberFormatException for
            // non-numeric text.
            Double vAmount = Double.valueOf(pAmount);
            // Only values strictly above one million are shortened: 2500000 becomes 2.5 before
            // formatting, its dot is replaced by a comma and MM is appended, while exactly 1000000
            // takes the other branch.
            if(vAmount > 1000000){
                pTxt.setText("$" + StringHelper.comma2Decimals(vAmount/1000000).replace(".",",") + " MM");
            }else {

                // Smaller amounts go through formatAmount and only the text before the first comma
                // is kept, so anything after that comma is not shown.
                pTxt.setText("$" + StringHelper.formatAmount(String.valueOf(vAmount)).split(",")[0]);
            }
        }
    }

    /**
     * The period key is set in both branches from the displayed period; the status key is added
     * only when pEstado is non-empty, and the unfiltered rows pass null.
     */
    private void goToPedidos(String pEstado){

        Bundle pData = new Bundle();
        if(StringHelper.isEmpty(pEstado)){
            pData.putString("KEY_COMISSION_PAYMENTS_PERIOD", mTxtPeriodo.getText().toString());
        }else {
            pData.putString("KEY_ESTADO", pEstado);
            pData.putString("KEY_COMISSION_PAYMENTS_PERIOD", mTxtPeriodo.getText().toString());
        }
        IntentHelper.goToPedidosWithParams(this, pData);
    }

    @Override
    public void onClick(View view) {

        // Five rows open the orders for the whole period; the three commission-state rows pass a
        // fixed status string that reaches the orders screen under KEY_ESTADO.
        switch (view.getId()){

            case R.id.linear_periodo:
                goToPedidos(null);
                break;

            case R.id.linear_total_ventas:
                goToPedidos(null);
                break;

            case R.id.linear_total_comisiones:
                goToPedidos(null);
                break;

            case R.id.linear_periodo_pagos:
                goToPedidos(null);
                break;

            case R.id.linear_periodo_saldo:
                goToPedidos(null);
                break;

            case R.id.linear_comisiones_cobradas:
                goToPedidos("Cobrado");
                break;

            case R.id.linear_comisiones_pendientes:
                goToPedidos("Sin Cobrar");
                break;

            case R.id.linear_comisiones_verificar:
                goToPedidos("Sin Verificar");
                break;

            case R.id.fabDetail:

                // With no payments received, tapping the button does nothing.
                if (mVendedorPagos != null && mVendedorPagos.size() > 0) {

                    List<VendedorPago> vendedorPagosFiltered = new ArrayList<>();

                    for (VendedorPago vendedorPagoTMP : mVendedorPagos){

                        // Periods are compared after trimming, so surrounding spaces don't stop a
                        // match; compareTo returning 0 means the strings are equal.
                        if (vendedorPagoTMP.getPeriodo().trim().compareTo(mVendedorComision.getPeriodo().trim()) == 0){

                            vendedorPagosFiltered.add(vendedorPagoTMP);
                        }
                    }

                    // Stays N/A when no entry in the commission list has this period; if several
                    // match, the last one's payment total wins because the loop never stops early.
                    String ventaPeriodoPagoTMP = "N/A";
                    //Buscar en Comissions
                    for (VendedorComision vendedorComisionTMP : mVendedorComisionPagos) {

                        if(vendedorComisionTMP.getPeriodo().trim().compareTo(mVendedorComision.getPeriodo().trim()) == 0){
                            ventaPeriodoPagoTMP = vendedorComisionTMP.getPeriodo_pagos();
                        }
                    }

                    Bundle pData = new Bundle();
                    // The filtered list is copied into an ArrayList because putParcelableArrayList
                    // takes that type; it may be empty when no payment has this period.
                    pData.putParcelableArrayList("KEY_COMISSION_PAYMENTS_DETAIL", new ArrayList<>(vendedorPagosFiltered));
                    pData.putString("KEY_COMISSION_TOTAL_PAYMENTS", ventaPeriodoPagoTMP);
                    IntentHelper.goToComisionPagoDetalleWithParams(this, pData);
                }
                break;
        }
    }

}
