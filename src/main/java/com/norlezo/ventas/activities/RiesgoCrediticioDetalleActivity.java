/*
 * Shows one client's credit-risk summary, passed in the launching intent under "KEY_CLIENTE", and
 * turns each row into a link to a filtered list. onCreate binds the views, reads the parcelable
 * and registers this activity as click listener for every label and value. showDetails fills the
 * rows only when a client arrived. onClick maps groups of view ids to the client-detail screen or
 * to one of three helpers that build a Bundle keyed by the client's CUIT and open orders or
 * cheques. Every click, matched or not, is also passed on to the superclass handler.
 */
package com.norlezo.ventas.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.RiesgoCrediticio;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RiesgoCrediticioDetalleActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent extra and may be null; showDetails and the goTo helpers
     * assume it is not, which holds because they run only behind the null guard in onCreate or the
     * NO_ID switch in onClick.
     */
    private RiesgoCrediticio mCliente;
    private TextView mTxtCuit, mTxtClienteNombre, mTxtTipoPago, mTxtCC, mTxtVentas90, mTTxtVentas90Promedio, mTxtPedidosPendientes,
            mTxtPedidosMonto, mTxtChequesCobrar, mTxtChequesMonto, mTxtTotal, mTxtClienteTitle, mTxtCuentaFormaPagoTitle,
            mTxtVentas90Title, mTxtPedidosPendientesTitle, mTxtChequesTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riesgo_crediticio_detalle);

        setupNavigationDrawer();
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtTipoPago = findViewById(R.id.txtTipoPago);
        mTxtCC = findViewById(R.id.txtCC);
        mTxtVentas90 = findViewById(R.id.txtVentas90);
        mTTxtVentas90Promedio = findViewById(R.id.txtVentas90Promedio);
        mTxtPedidosPendientes = findViewById(R.id.txtPedidosPendientes);
        mTxtPedidosMonto = findViewById(R.id.txtPedidosMonto);
        mTxtChequesCobrar = findViewById(R.id.txtChequesCobrar);
        mTxtChequesMonto = findViewById(R.id.txtChequesMonto);
        mTxtTotal = findViewById(R.id.txtTotal);
        mTxtClienteTitle = findViewById(R.id.txtClienteTitle);
        mTxtCuentaFormaPagoTitle = findViewById(R.id.txtCuentaFormaPagoTitle);
        mTxtVentas90Title = findViewById(R.id.txtVentas90Title);
        mTxtPedidosPendientesTitle = findViewById(R.id.txtPedidosPendientesTitle);
        mTxtChequesTitle = findViewById(R.id.txtChequesTitle);

        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");

        mTxtClienteTitle.setOnClickListener(this);
        mTxtCuentaFormaPagoTitle.setOnClickListener(this);
        mTxtVentas90Title.setOnClickListener(this);
        mTxtPedidosPendientesTitle.setOnClickListener(this);
        mTxtChequesTitle.setOnClickListener(this);
        mTxtCuit.setOnClickListener(this);
        mTxtClienteNombre.setOnClickListener(this);
        mTxtTipoPago.setOnClickListener(this);
        mTxtCC.setOnClickListener(this);
        mTxtVentas90.setOnClickListener(this);
        mTTxtVentas90Promedio.setOnClickListener(this);
        mTxtPedidosPendientes.setOnClickListener(this);
        mTxtPedidosMonto.setOnClickListener(this);
        mTxtChequesCobrar.setOnClickListener(this);
        mTxtChequesMonto.setOnClickListener(this);
        if (mCliente != null){
            showDetails();
        }
    }

    /**
     * Each value goes through the inherited showOrHide, with amounts formatted by
     * StringHelper.applyAmountFormat and the CUIT by getCuitFormat first. The two account rows
     * then get colours via setTextColor keyed by the given strings, and the total takes the
     * client's semaforo colour.
     */
    private void showDetails() {
        showOrHide(mTxtCuit, StringHelper.getCuitFormat(mCliente.getCuit()));
        showOrHide(mTxtClienteNombre, mCliente.getNombre());
        showOrHide(mTxtTipoPago, mCliente.getTipo_precio());
        showOrHide(mTxtCC, mCliente.getCuenta_corriente());
        showOrHide(mTxtVentas90, mCliente.getVentas_cantidad());
        showOrHide(mTTxtVentas90Promedio, StringHelper.applyAmountFormat(mCliente.getVentas_promedio()));
        showOrHide(mTxtPedidosPendientes, mCliente.getPedidos());
        showOrHide(mTxtPedidosMonto, StringHelper.applyAmountFormat(mCliente.getPedidos_monto()));
        showOrHide(mTxtChequesCobrar, mCliente.getCheques());
        showOrHide(mTxtChequesMonto, StringHelper.applyAmountFormat(mCliente.getCheques_monto()));
        showOrHide(mTxtTotal, StringHelper.applyAmountFormat(mCliente.getMonto()));

        setTextColor(mTxtTipoPago, "KEY_ACCOUNT_TYPE");
        setTextColor(mTxtCC, "KEY_ACCOUNT_TYPE_CC");

        // Show the yellow traffic-light color as orange
        if (mCliente.getSemaforo().compareTo("#DD0") == 0){
            // The replacement is written back into mCliente, so later reads of getSemaforo on this
            // object also return "#E90".
            mCliente.setSemaforo("#E90");
        }
        // The stored colour goes through StringHelper.toHexa6 before Color.parseColor, which
        // throws IllegalArgumentException on a string it cannot parse.
        int nColor = Color.parseColor(StringHelper.toHexa6(mCliente.getSemaforo()));
        mTxtTotal.setTextColor(nColor);
    }

    private void goToCliente90(){
        Bundle bl = new Bundle();
        bl.putString("KEY_CUIT", mCliente.getCuit());
        // The orders list is filtered from the date 90 days before today, as produced by
        // StringHelper, under a fixed title.
        bl.putString("KEY_DATE_FROM", StringHelper.stringDateBeforeXDays(90));
        bl.putString("KEY_SCREEN_TITLE", "Pedidos 90 días");
        IntentHelper.goToPedidosWithParams(RiesgoCrediticioDetalleActivity.this, bl);
    }

    private void goToPendingsPayments(){
        Bundle bl = new Bundle();
        bl.putString("KEY_CUIT", mCliente.getCuit());
        // Instead of a date range, this list is narrowed by the order state string "Pago
        // Pendiente".
        bl.putString("KEY_ESTADO", "Pago Pendiente");
        bl.putString("KEY_SCREEN_TITLE", "Pedidos para Cobrar");
        IntentHelper.goToPedidosWithParams(RiesgoCrediticioDetalleActivity.this, bl);
    }

    private void goToChecksByClient(){
        Bundle bl = new Bundle();
        bl.putString("KEY_CUIT", mCliente.getCuit());
        bl.putString("KEY_SCREEN_TITLE", mCliente.getNombre());
        // Unlike the 90-day orders link, the cheque list starts from today's date, formatted
        // year-month-day in the device's default locale, and is titled with the client's name.
        bl.putString("KEY_DATE_FROM", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        IntentHelper.goToChequesWithParams(RiesgoCrediticioDetalleActivity.this, bl);
    }

    @Override
    public void onClick(View v) {

        // With no client the switch value becomes View.NO_ID, which matches no case. No navigation
        // runs and mCliente is never dereferenced, while super.onClick below still receives the
        // click.
        switch (mCliente == null ? View.NO_ID : v.getId()) {

            // The five identity rows (CUIT, name, price type, current account and the client
            // title) all open the client detail for this CUIT.
            case R.id.txtCuit:
            case R.id.txtClienteNombre:
            case R.id.txtTipoPago:
            case R.id.txtCC:
            case R.id.txtClienteTitle:
                showClientDetailByCuit(mCliente.getCuit());
                break;
            case R.id.txtVentas90:
            case R.id.txtVentas90Promedio:
            case R.id.txtVentas90Title:
                goToCliente90();
                break;
            case R.id.txtPedidosPendientes:
            case R.id.txtPedidosMonto:
            case R.id.txtPedidosPendientesTitle:
                goToPendingsPayments();
                break;
            case R.id.txtChequesCobrar:
            case R.id.txtChequesMonto:
            case R.id.txtChequesTitle:
                goToChecksByClient();
                break;
        }
        super.onClick(v);
    }
}
