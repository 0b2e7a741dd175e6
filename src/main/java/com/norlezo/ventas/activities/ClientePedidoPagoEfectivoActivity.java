/*
 * Shows a client's payments passed in through the launching intent, together with the order from
 * the ORDER extra. Tapping a row's add-payment label attaches that payment to the order on the
 * server. Tapping any other part of a row opens the payment's detail. Server calls go through the
 * PaymentController singleton and are handled on the UI thread. A network failure offers a retry
 * dialog that repeats the same call, and a successful attach returns the payment to the caller and
 * finishes the screen.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClientePagoAdapter;
import com.norlezo.ventas.api.response.PagoInfoResponse;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.PagoCliente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.List;

public class ClientePedidoPagoEfectivoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Belongs to this instance of the screen. Each showRecycler call replaces it.
     */
    private ClientePagoAdapter mAdapter;
    private RecyclerView mRecyclerPagos;
    private RelativeLayout mRelativeNoPagos, mRelativeInfo;
    private LinearLayout mLinearTitles;
    private TextView mTxtTotalInfo;
    private String mItemsCount;
    /**
     * Order from the ORDER extra; it supplies the id and getCuit value for attaching payments and
     * is passed on to payment detail.
     */
    private Pedido mPedido;
    /**
     * Payment list from the intent; update and the close-info click both rebuild the list from it.
     */
    private List<PagoCliente> mClientePagos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cliente_pagos);
        setupNavigationDrawer();

        mRecyclerPagos = (RecyclerView) findViewById(R.id.recyclerPagos);
        mRelativeNoPagos = (RelativeLayout) findViewById(R.id.relativeNoPagos);
        mLinearTitles = (LinearLayout) findViewById(R.id.linear_titles);
        mRelativeInfo = (RelativeLayout) findViewById(R.id.relative_info);
        mViewForSnackbar = findViewById(R.id.relativeStock);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);

        // When shouldLogin returns true, setup stops before the order and payments are read.
        if (shouldLogin()) {
            return;
        }

        mPedido = getIntent().getParcelableExtra("ORDER");
        mClientePagos = getIntent().getParcelableArrayListExtra("KEY_CLIENTE_PAGOS");

        if (mClientePagos != null) {
            showRecycler(mClientePagos);
        }
    }

    public void showEmpty() {

        mLinearTitles.setVisibility(View.GONE);
        mRelativeNoPagos.setVisibility(View.VISIBLE);
        mRecyclerPagos.setVisibility(View.GONE);
    }

    private void showData() {

        mLinearTitles.setVisibility(View.VISIBLE);
        mRelativeNoPagos.setVisibility(View.GONE);
        mRecyclerPagos.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the empty or data views, then builds a new adapter and click callback for the
     * given list when it is not null.
     */
    private void showRecycler(List<PagoCliente> pedidoClientePagos) {

        Log.e("ERROR", "Mostrando lista");

        if (pedidoClientePagos == null || pedidoClientePagos.size() == 0) {
            showEmpty();
        } else {
            showData();
        }

        // A null list still switches to the empty view but returns before any adapter is built, so
        // mAdapter keeps its previous value.
        if (pedidoClientePagos == null) {
            return;
        }

        mAdapter = null;

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerPagos.setHasFixedSize(true);

        mTxtTotalInfo.setVisibility(View.GONE);
        // With 5 payments the text becomes "Mostrando 5 de " followed by mItemsCount and "
        // productos en stock", while the view stays hidden.
        showTotalItemsInfo(pedidoClientePagos.size());

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPagos.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ClientePagoAdapter(pedidoClientePagos, this);
        mRecyclerPagos.setAdapter(mAdapter);

        // The add-payment label attaches the clicked payment; any other view opens detail using
        // the payment's pago_id.
        mAdapter.mCallBack = (cliente, view) -> {
            if (view.getId() == R.id.txtAddPayment) {
                addPaymentToOrder(cliente);
            } else {
                showPaymentDetail(cliente.getPago_id());
            }
        };

    }

    /**
     * Shows progress and fetches the payment by id; on success it opens payment detail with this
     * order and the payment.
     */
    private void showPaymentDetail(String pagoId) {

        showProgress();

        PaymentController.getInstance().onPagoInfo(mUser, pagoId, new SMResponse<PagoInfoResponse>() {
            @Override
            public void onSuccess(PagoInfoResponse response, int code) {
                runOnUiThread(() -> {

                    hideProgress();

                    // A null response or a response without a payment only ends the progress, with
                    // no message.
                    if (response != null && response.getPago() != null) {
                        Bundle params = new Bundle();
                        params.putParcelable("KEY_PEDIDO_ID", mPedido);
                        params.putParcelable("KEY_PAYMENT", response.getPago());
                        IntentHelper.goToPaymentDetailsWithParams(ClientePedidoPagoEfectivoActivity.this, params);
                    }
                });
            }


            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog repeats the lookup with the same payment id.
                    DialogHelper.reintentar(ClientePedidoPagoEfectivoActivity.this, view -> {
                        showPaymentDetail(pagoId);
                    });
                });
            }
        });
    }

    /**
     * Asks the server to attach the client payment to the order, sending the order id, the order's
     * getCuit value and the payment's id.
     */
    private void addPaymentToOrder(PagoCliente pagoCliente) {

        showProgress();

        PaymentController.getInstance().onPedidoPagoCajaAgregar(mUser, String.valueOf(mPedido.getId()), mPedido.getCuit(), pagoCliente.getId(), new SMResponse<PedidoPagoCajaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoPagoCajaAgregarResponse response, int code) {
                runOnUiThread(() -> {

                    hideProgress();

                    // Only a response with a payment and an empty error closes the screen; any
                    // other response, an error text included, just hides progress with no message.
                    if (response != null && response.getPago() != null && StringHelper.isEmpty(response.getError())) {
                        DialogHelper.showTopToast(ClientePedidoPagoEfectivoActivity.this,
                                getString(R.string.payment_assigned_correctly),
                                AlertType.SuccessType.getValue());
                        returnToDetails(response.getPago());
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {

                runOnUiThread(() -> {

                    hideProgress();

                    // Retry passes the same payment, so the whole attach request is sent again.
                    DialogHelper.reintentar(ClientePedidoPagoEfectivoActivity.this, view -> {
                        addPaymentToOrder(pagoCliente);
                    });

                });

            }
        });
    }

    /**
     * Copies the description into the full-description field, returns the payment under
     * KEY_PAYMENT with RESULT_OK and closes this screen.
     */
    private void returnToDetails(Pago pago) {

        Intent returnIntent = new Intent();

        Bundle params = new Bundle();

        pago.setDescipcion_completa(pago.getDescripcion());
        params.putParcelable("KEY_PAYMENT", pago);

        returnIntent.putExtras(params);

        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    public void showTotalItemsInfo(int size) {
        mTxtTotalInfo.setText("Mostrando " + size + " de " + mItemsCount + " productos en stock");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * Refreshes the current adapter if there is one; otherwise it builds the list from the
     * intent's payments.
     */
    public void update() {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            showRecycler(mClientePagos);
        }

    }

    @Override
    public void onClick(View v) {

        // Closing the info panel hides it and rebuilds the list from the intent's payments.
        if (v.getId() == R.id.imgClose) {

            mRelativeInfo.setVisibility(View.GONE);
            showRecycler(mClientePagos);
        }
    }

}
