/*
 * Lists a client's cheques received through the launching intent and lets the user either attach
 * one to the current order as a payment or open the payment already linked to it. onCreate reads
 * the order and the cheque list from intent extras. showRecycler then builds the adapter and a
 * click callback that routes to addPaymentToOrder or showPaymentDetail. Both calls go through the
 * PaymentController singleton and switch back to the UI thread to handle the result. A network
 * failure offers a retry dialog that repeats the same call, and a successful attach hands the
 * payment back to the caller and finishes.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClientePagoChequeAdapter;
import com.norlezo.ventas.api.response.PagoInfoResponse;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.FilterCheque;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.List;

public class ClientePedidoPagoChequeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Held per instance of this screen. Each showRecycler call replaces it.
     */
    private ClientePagoChequeAdapter mAdapter;
    private RecyclerView mRecyclerPagos;
    private RelativeLayout mRelativeNoPagos, mRelativeInfo;
    private LinearLayout mLinearTitles;
    private TextView mTxtTotalInfo;
    private String mItemsCount;
    private FilterCheque mFilter;
    private Pedido mPedido;
    /**
     * Cheque list from the launching intent; update and the close-info click both rebuild the list
     * from it.
     */
    private List<Cheque> mClienteCheques;
    /**
     * Read from the same extra as mPedido, after the login check; its id is the order sent in
     * addPaymentToOrder.
     */
    private Pedido mPedidoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cliente_pagos_cheque);
        setupNavigationDrawer();

        // Read before the login check, so mPedido is set even when onCreate returns early, while
        // mPedidoId below is not.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mRecyclerPagos = (RecyclerView) findViewById(R.id.recyclerPagos);
        mRelativeNoPagos = (RelativeLayout) findViewById(R.id.relativeNoPagos);
        mLinearTitles = (LinearLayout) findViewById(R.id.linear_titles);
        mRelativeInfo = (RelativeLayout) findViewById(R.id.relative_info);
        mViewForSnackbar = findViewById(R.id.relativeStock);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);

        // When shouldLogin returns true, setup stops here and no list is built.
        if (shouldLogin()) {
            return;
        }

        mPedidoId = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mClienteCheques = getIntent().getParcelableArrayListExtra("KEY_CLIENTE_PAGOS_CHEQUE");

        // Without the cheque extra, showRecycler is not called and the list views keep their
        // layout defaults.
        if (mClienteCheques != null) {
            showRecycler(mClienteCheques);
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
     * Switches between the empty and data views, then replaces the adapter and its click callback
     * with new ones over the given list.
     */
    private void showRecycler(List<Cheque> pedidoClienteCheques) {

        if (pedidoClienteCheques == null || pedidoClienteCheques.size() == 0) {
            showEmpty();
        } else {
            showData();
        }

        mAdapter = null;

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerPagos.setHasFixedSize(true);

       // The count line stays hidden, but its text is still set on the next line.
       mTxtTotalInfo.setVisibility(View.GONE);
        // With 3 cheques the text becomes "Mostrando 3 de " followed by mItemsCount and " pagos en
        // cheque".
        showTotalItemsInfo(pedidoClienteCheques.size());

        // One span in vertical orientation lays the cheques out as a single column.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPagos.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ClientePagoChequeAdapter(pedidoClienteCheques, this);
        mRecyclerPagos.setAdapter(mAdapter);

        // The add-payment label attaches the cheque; any other clicked view goes to the
        // payment-detail branch.
        mAdapter.mCallBack = new ClientePagoChequeAdapter.IClientePagoChequeCallBack() {
            @Override
            public void callbackCall(Cheque cliente, View view) {
                // In the other branch the order id is turned into text and compared with the
                // cheque's pedido_id as text, so order 42 matches "42" but not "042".
                if (view.getId() == R.id.txtAddPayment) {
                    addPaymentToOrder(cliente);
                } else {
                    // only cheques already assigned to this order can show their payment
                    if (String.valueOf(mPedido.getId()).compareTo(cliente.getPedido_id()) == 0) {
                        // With no payment id, the cheque's own id is used as the payment id to
                        // look up.
                        if (cliente.getPago_id() == null) {
                            showPaymentDetail(String.valueOf(cliente.getId()));
                        } else {
                            showPaymentDetail(String.valueOf(cliente.getPago_id()));
                        }
                    } else {
                        Toast.makeText(ClientePedidoPagoChequeActivity.this, "El Cheque ya ha sido utilizado como pago de otro pedido", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Shows progress and fetches the payment by id; on success it opens payment detail with this
     * order and the fetched payment.
     */
    private void showPaymentDetail(String pagoId) {

        showProgress();

        PaymentController.getInstance().onPagoInfo(mUser, pagoId, new SMResponse<PagoInfoResponse>() {
            @Override
            public void onSuccess(PagoInfoResponse response, int code) {
                // The result is handled on the UI thread before touching views or starting the
                // next screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgress();

                        // A null response or a response without a payment only ends the progress,
                        // with no message.
                        if (response != null && response.getPago() != null) {
                            Bundle params = new Bundle();
                            params.putParcelable("KEY_PEDIDO_ID", mPedido);
                            params.putParcelable("KEY_PAYMENT", response.getPago());
                            IntentHelper.goToPaymentDetailsWithParams(ClientePedidoPagoChequeActivity.this, params);
                        }
                    }
                });
            }


            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The retry dialog repeats the lookup with the same payment id.
                        DialogHelper.reintentar(ClientePedidoPagoChequeActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPaymentDetail(pagoId);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Asks the server to attach the cheque to the order, sending the order id, the cheque's client
     * and the cheque id, the ids as strings.
     */
    private void addPaymentToOrder(Cheque cheque) {

        showProgress();

        PaymentController.getInstance().onPedidoPagoChequeAgregar(mUser, String.valueOf(mPedidoId.getId()), cheque.getCliente(), String.valueOf(cheque.getId()), new SMResponse<PedidoPagoCajaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoPagoCajaAgregarResponse response, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgress();

                        // Success needs a payment and an empty error. An error text is shown as an
                        // error toast, and a response with neither leaves the screen unchanged.
                        if (response != null && response.getPago() != null && StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showTopToast(ClientePedidoPagoChequeActivity.this,
                                    getString(R.string.payment_assigned_correctly),
                                    AlertType.SuccessType.getValue());
                            // The returned payment is marked as a cheque payment before it goes
                            // back to the caller.
                            response.getPago().setTipo_pago("cheque");
                            returnToDetails(response.getPago());
                        } else if (response != null && !StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showTopToast(ClientePedidoPagoChequeActivity.this,
                                    response.getError(),
                                    AlertType.ErrorType.getValue());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgress();

                        // Retry passes the same cheque, so the whole attach request is sent again.
                        DialogHelper.reintentar(ClientePedidoPagoChequeActivity.this, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                addPaymentToOrder(cheque);
                            }

                        });

                    }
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
        mTxtTotalInfo.setText("Mostrando " + size + " de " + mItemsCount + " pagos en cheque");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each time the menu is prepared, the filter action is made visible if the inflated menu
        // contains it.
        MenuItem filterItem = menu.findItem(R.id.action_filter);

        if (filterItem != null) {
            filterItem.setVisible(true);
        }

        return true;
    }

    /**
     * Refreshes the current adapter if there is one; otherwise it builds the list from the
     * intent's cheques.
     */
    public void update() {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            showRecycler(mClienteCheques);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case (R.id.action_filter):

                Bundle params = new Bundle();

                // Opens the cheque filter with an empty bundle; its result comes back through
                // onActivityResult.
                IntentHelper.goToFilterPagosChequeWithParams(this, params);
                break;
            default:
                // Other items go to the base handler, yet this method still returns true for them.
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 129: result of the cheque filter screen
        if (requestCode == Constantes.REQUEST_FILTER_PAGOS_CHEQUE && resultCode == Activity.RESULT_OK) {
            // The chosen filter is stored in mFilter only; the list is not rebuilt here.
            mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
        }
    }

    @Override
    public void onClick(View v) {

        // Closing the info panel hides it and rebuilds the list from the intent's cheques.
        if (v.getId() == R.id.imgClose) {

            mRelativeInfo.setVisibility(View.GONE);
            showRecycler(mClienteCheques);
        }
    }

}
