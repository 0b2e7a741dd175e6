/*
 * Lists the clients with pending payments, starting from a list passed in the intent.
 * Pull-to-refresh fetches the list again through OrderController and redraws. Tapping a client
 * with a non-empty cuit opens the orders screen at once with that cuit. For an empty cuit it first
 * fetches the orders for it and passes them on. Every network callback moves to the UI thread,
 * hides progress, calls reLogin when checkErrors reports an error, and offers a retry dialog on
 * failure.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.PendingPaymentClientAdapter;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.PagoPendiente;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PagosPendientesClientsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerPendingPayments;
    /**
     * A null or empty list shows the no-payments placeholder; refresh replaces it.
     */
    private List<PagoPendiente> mPagoPendienteList;
    private RelativeLayout mRelativeNoPayments;
    private SwipeRefreshLayout mRefresh;
    /**
     * Owned by this instance of the screen and replaced each time showRecycler runs.
     */
    private PendingPaymentClientAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pagos_pendientes_clientes);

        mRecyclerPendingPayments = (RecyclerView) findViewById(R.id.recyclerPagosPendientes);
        mRelativeNoPayments = (RelativeLayout) findViewById(R.id.relativeNoPayments);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        Intent intent = getIntent();
        // Null when the extra is absent, which leads to the placeholder.
        mPagoPendienteList = intent.getParcelableArrayListExtra("KEY_PENDING_PAYMENTS");

        setupNavigationDrawer();
        initialize();
    }

    private void initialize() {
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        mRefresh.setOnRefreshListener(this::reloadPendingOrdersClient);

        checkIfShoulShowDetails();

    }

    private void checkIfShoulShowDetails() {

        if (mPagoPendienteList != null && mPagoPendienteList.size() > 0) {
            showRecycler();
        } else {
            showNoPayments();
        }
    }

    private void showRecycler() {


        mRelativeNoPayments.setVisibility(View.GONE);
        mRecyclerPendingPayments.setVisibility(View.VISIBLE);

        // A single-span vertical staggered grid behaves as a plain vertical list.
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPendingPayments.setLayoutManager(gaggeredGridLayoutManager);

        // A new adapter on each call, so a refresh rebuilds the list rather than notifying the old
        // adapter.
        mAdapter = new PendingPaymentClientAdapter(mPagoPendienteList, this);
        mRecyclerPendingPayments.setAdapter(mAdapter);

        mAdapter.mCallBack = (pendingPayment, view) -> {

            // An empty cuit goes through goToPendingPaymentsOrdersByClient, which fetches orders
            // before navigating. A non-empty cuit opens the orders screen with only the cuit in
            // the bundle.
            if (pendingPayment != null && StringHelper.isEmpty(pendingPayment.getCuit())) {
                goToPendingPaymentsOrdersByClient(pendingPayment.getCuit());
            } else if (pendingPayment != null) {
                Bundle mBundle = new Bundle();
                mBundle.putString("KEY_CLIENTE", pendingPayment.getCuit());
                IntentHelper.goToPagosPendientesOrders(this, mBundle);
            }
        };

        hideProgress();

    }

    public void showNoPayments() {
        mRelativeNoPayments.setVisibility(View.VISIBLE);
        mRecyclerPendingPayments.setVisibility(View.GONE);
        hideProgress();
    }

    private void goToPendingPaymentsOrdersByClient(String cuitClient) {

        showProgress();
        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), cuitClient, null, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse pedidosPagosPendientesResponse, int responseCode) {

                runOnUiThread(() -> {
                    hideProgress();

                    // On error the user is sent to re-login and no navigation happens.
                    if (checkErrors(pedidosPagosPendientesResponse.getError())) {
                        reLogin();
                        return;
                    }
                    Bundle bundle = new Bundle();

                    // The list extra is added only when non-empty, while the cuit is always added,
                    // so the next screen gets no KEY_PENDING_PAYMENTS when there are none.
                    if (pedidosPagosPendientesResponse.getPedidos_pagos_pendientes() != null && pedidosPagosPendientesResponse.getPedidos_pagos_pendientes().size() > 0) {
                        bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(pedidosPagosPendientesResponse.getPedidos_pagos_pendientes()));
                    }
                    bundle.putString("KEY_CLIENTE", cuitClient);
                    IntentHelper.goToPagosPendientesOrders(PagosPendientesClientsActivity.this, bundle);

                });
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {

                runOnUiThread(() -> {
                    hideProgress();
                    // Retry repeats the same request with the same cuit.
                    DialogHelper.reintentar(PagosPendientesClientsActivity.this, view -> {
                        goToPendingPaymentsOrdersByClient(cuitClient);
                    });
                });
            }
        });

    }

    public void reloadPendingOrdersClient() {

        showProgress();
        OrderController.getInstance().onPagosPendientes(UserController.getInstance().getUser(), new SMResponse<PagosPendientesResponse>() {
            @Override
            public void onSuccess(PagosPendientesResponse pagosPendientesResponse, int responseCode) {

                runOnUiThread(() -> {
                    // Interaction lock and refresh spinner are cleared before the error check, so
                    // the screen is unlocked even when re-login follows.
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    hideProgress();

                    if (checkErrors(pagosPendientesResponse.getError())) {
                        reLogin();
                        return;
                    }

                    // A null or empty result replaces the previous list, so the placeholder is shown.
                    if (pagosPendientesResponse.getPagos_pendientes() != null) {
                        mPagoPendienteList = new ArrayList<>(pagosPendientesResponse.getPagos_pendientes());
                    } else {
                        mPagoPendienteList = null;
                    }

                    // Redraws with the new list or shows the placeholder.
                    checkIfShoulShowDetails();

                });
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {

                runOnUiThread(() -> {
                    // Cleared here too, so a failed refresh does not leave the screen locked or
                    // the spinner running.
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    hideProgress();
                    DialogHelper.reintentar(PagosPendientesClientsActivity.this, view -> {
                        reloadPendingOrdersClient();
                    });
                });
            }
        });

    }
}
