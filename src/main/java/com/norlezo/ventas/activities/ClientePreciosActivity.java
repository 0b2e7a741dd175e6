/*
 * Shows one client's special prices in a list and lets the user open, add, edit or delete them,
 * and reach the client's other screens. The starting list, client, seller and CUIT come from the
 * launching Intent. Ticking the semaphore checkbox reloads the list from the server through
 * PaymentController. Results from the price create and edit screens are merged into mClientPrices
 * in onActivityResult. On back, the list is handed to the caller. The mClientPrices list is the
 * one piece of state shared by all of these paths, and showRecycler rebuilds the adapter whenever
 * that list is replaced.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClientPricesAdapter;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientePreciosActivity extends BaseActivity implements View.OnClickListener {
    private ClientPricesAdapter mAdapter;
    /**
     * Fallback count for showTotalItemsInfo, used only while mClientPrices is null; once the list
     * exists its size is shown instead.
     */
    private int mItemsCount;
    /**
     * Seller value read from the Intent; checkIfHavePermissionsFromClient compares it, trimmed and
     * case-insensitively, with the logged-in user's usuario.
     */
    private String mVendedor;
    private String mClientName;
    private String mClientCuit;
    private CheckBox mChkOnlySemaphore;
    /**
     * Semaphore filter flag: 1 when the checkbox is ticked, 0 otherwise. It is sent to the server
     * as the string "1" or "0" by getClientPrices.
     */
    private int mOnlySemaphore;
    /**
     * Backing list for the adapter and for the back-press result. onActivityResult changes it in
     * place and then calls notifyDataSetChanged; when it is replaced with a new list, showRecycler
     * must build a new adapter.
     */
    private List<ClientePrecio> mClientPrices;
    private SwipeRefreshLayout mRefresh;
    private RecyclerView mRecyclerClients;
    private RelativeLayout mRelativeNoClients;
    private RelativeLayout mRelativeTitles;
    private TextView mTxtTotalInfo;
    private TextView mTxtSpecialPricesSuspended;
    private TextView mTxtClienteNameTitle;
    private FloatingActionButton mFabNewPrice;
    private Cliente mClient;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonOrder;
    private LinearLayout mLinearButtonMovements;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransport;
    private LinearLayout mLinearButtonNuevoPedido;
    private LinearLayout mLinearButtonNuevoPresupuesto;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and click listeners attached before the login check. If shouldLogin
        // returns true, the method returns before the drawer is set up and before any Intent data
        // is read, so no list is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_precios);

        mRecyclerClients = findViewById(R.id.recyclerClientes);
        mRelativeNoClients = findViewById(R.id.relativeNoClients);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mTxtSpecialPricesSuspended = findViewById(R.id.txtSpecialPricesSuspended);
        mViewForSnackbar = findViewById(R.id.relativeClientes);
        mRelativeTitles = findViewById(R.id.relative_titles);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mFabNewPrice = findViewById(R.id.fabNewPrice);
        mTxtClienteNameTitle = findViewById(R.id.txtClienteNameTitle);
        mChkOnlySemaphore = findViewById(R.id.chkOnlySemaphore);
        mFrameWait = findViewById(R.id.frame_wait);
        mLinearButtonOrder = findViewById(R.id.linear_button_order);
        mLinearButtonPrices = findViewById(R.id.linear_button_prices);
        mLinearButtonMovements = findViewById(R.id.linear_button_movements);
        mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
        mLinearButtonTransport = findViewById(R.id.linear_button_transports);
        mLinearButtonNuevoPedido = findViewById(R.id.linear_button_nuevo_pedido);
        mLinearButtonNuevoPresupuesto = findViewById(R.id.linear_button_nuevo_presupuesto);
        mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes = findViewById(R.id.linear_button_notes);
        mLinearButtonInfo = findViewById(R.id.linear_button_info);

        mFabNewPrice.setOnClickListener(this);
        mLinearButtonMovements.setOnClickListener(this);
        mLinearButtonOrder.setOnClickListener(this);
        mLinearButtonPrices.setOnClickListener(this);
        mLinearButtonContacts.setOnClickListener(this);
        mLinearButtonTransport.setOnClickListener(this);
        mLinearButtonNuevoPedido.setOnClickListener(this);
        mLinearButtonNuevoPresupuesto.setOnClickListener(this);
        mLinearButtonPendingPayments.setOnClickListener(this);
        mLinearButtonNotes.setOnClickListener(this);
        setListenerIfExists(mLinearButtonInfo, this);

        if (shouldLogin()) {
            return;
        }

        setupNavigationDrawer();

        // Any of these extras may be absent. A missing price list leaves mClientPrices null, which
        // the empty-view branch below handles.
        mClientPrices = getIntent().getParcelableArrayListExtra("KEY_CLIENT_PRICES");
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");
        mVendedor = getIntent().getStringExtra("KEY_VENDEDOR");
        mClientCuit = getIntent().getStringExtra("KEY_CUIT");
        // The client name is only known when a client object was passed; otherwise the title keeps
        // whatever the layout gives it.
        if (mClient != null) {
            mClientName = mClient.getNombre();
        }

        // initialize runs after mVendedor is read because it checks permissions, and that check
        // compares against the seller value.
        initialize();

        if (!StringHelper.isEmpty(mClientName)) {
            mTxtClienteNameTitle.setText(mClientName.toUpperCase());
        }
        // A null list and an empty list both lead to the "no prices" view; any other list is shown
        // in the recycler.
        if (mClientPrices == null || mClientPrices.size() == 0) {
            showNoClientPrices();
        } else {
            showRecycler();
        }
    }

    private void initialize() {
        // The suspended notice is only ever made visible here; nothing in this class hides it
        // again.
        if (isSpecialPriceSuspended()) {
            mTxtSpecialPricesSuspended.setVisibility(View.VISIBLE);
        }
        // Pull-to-refresh only stops the spinner and does not reload anything; reloading happens
        // only through the semaphore checkbox.
        mRefresh.setOnRefreshListener(() -> {
            mRefresh.setRefreshing(false);
        });
        // Each toggle stores the new flag and then asks the server again for the same CUIT.
        // Progress stays visible until getClientPrices hides it on success or failure.
        mChkOnlySemaphore.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showProgress();
            if (isChecked) {
                mOnlySemaphore = 1;
            } else {
                mOnlySemaphore = 0;
            }
            getClientPrices(mClientCuit);
        });

        //check if fab for add a new price should appear
        checkIfNewPriceButtonShouldAppear();
    }

    /**
     * The add button appears only when three things hold: a user is logged in with a non-empty
     * usuario, the user passes the permission check, and special prices are not suspended.
     * Otherwise it keeps its layout visibility.
     */
    private void checkIfNewPriceButtonShouldAppear() {
        User user = UserController.getInstance().getUser();
        if (user != null && !StringHelper.isEmpty(user.usuario)) {
            //check if seller owns the client, is superuser,
            //or if it has permissions to modify prices
            if (checkIfHavePermissionsFromClient()) {
                if (!isSpecialPriceSuspended()) {
                    mFabNewPrice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * mItemsCount is set to 0, but showTotalItemsInfo prefers the list size when the list is not
     * null. After the last price is deleted, both values give 0 anyway.
     */
    public void showNoClientPrices() {
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setVisibility(View.GONE);
        mRelativeTitles.setVisibility(View.GONE);
        mItemsCount = 0;
        showTotalItemsInfo();
        hideProgress();
    }

    /**
     * A new single-column vertical layout manager and a new adapter are built on every call. That
     * lets a replaced mClientPrices list, or one that has just become non-empty, show up
     * correctly.
     */
    private void showRecycler() {
        mItemsCount = mClientPrices.size();
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoClients.setVisibility(View.GONE);
        mRecyclerClients.setVisibility(View.VISIBLE);
        mRelativeTitles.setVisibility(View.VISIBLE);
        showTotalItemsInfo();
        StaggeredGridLayoutManager mLayout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerClients.setLayoutManager(mLayout);
        mAdapter = new ClientPricesAdapter(mClientPrices, this);
        mRecyclerClients.setAdapter(mAdapter);
        // Clicking a row stamps the client name on the price and bundles it with the client.
        // Permission is checked again at click time, so a user who passes goes to the edit screen
        // and any other user gets the read-only detail screen.
        mAdapter.mCallBack = (precio, view) -> {
            Bundle bundle = new Bundle();
            precio.setCliente(mClientName);
            bundle.putParcelable("KEY_CLIENT_PRICE", precio);
            bundle.putParcelable("KEY_CLIENTE", mClient);
            if (checkIfHavePermissionsFromClient()) {
                IntentHelper.goToClientPriceEditWithParams(this, bundle);
            } else {
                IntentHelper.goToClientPriceDetailWithParams(this, bundle);
            }
        };

        hideProgress();
    }

    private void getClientPrices(final String clientCuit) {
        // The filter flag is read when the request is built, so a retry after a failure uses
        // whatever the checkbox state is at that moment.
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), clientCuit, String.valueOf(mOnlySemaphore), new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(@Nullable ClientePreciosResponse response, int code) {
                // Progress is hidden before the error check, so the spinner is cleared even when
                // reLogin follows.
                ClientePreciosActivity.this.runOnUiThread(() -> {
                    hideProgress();
                });
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                // A null response or a null price list leaves the current list and view untouched.
                // An empty list from the server still goes to showRecycler, which then shows
                // "Mostrando 0 productos" and not the empty view.
                runOnUiThread(() -> {
                    if (response != null && response.getCliente_precios() != null) {
                        if (mClientPrices != null) {
                            mClientPrices.clear();
                        }
                        // The old list is emptied and then replaced with a copy of the server
                        // data. The copy is a new instance, which is why showRecycler has to
                        // rebuild the adapter.
                        mClientPrices = new ArrayList<>(response.getCliente_precios());
                        showRecycler();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog calls getClientPrices again with the same CUIT captured
                    // when the request was first made.
                    DialogHelper.reintentar(ClientePreciosActivity.this, v -> {
                        ClientePreciosActivity.this.getClientPrices(clientCuit);
                    });
                });
            }
        });
    }

    /**
     * Check if it has superuser or update prices permissions or if the user is the holder owner of the client
     *
     * @return has permissions.
     */
    private boolean checkIfHavePermissionsFromClient() {
        // The checks run in order: a superuser value of exactly "1" grants access, then a
        // precios_modificar value of exactly "1", then a seller match. For example, superuser "0"
        // with precios_modificar "1" returns true at the second check.
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        if (userPermission != null) {
            if (!StringHelper.isEmpty(userPermission.getSuperuser())) {
                if (userPermission.getSuperuser().compareTo("1") == 0) {
                    return true;
                }
            }
            if (!StringHelper.isEmpty(userPermission.getPrecios_modificar())) {
                if (userPermission.getPrecios_modificar().compareTo("1") == 0) {
                    return true;
                }
            }
        }
        // The seller match ignores surrounding spaces and letter case, so a seller value " ab "
        // equals a usuario value "AB" and returns true.
        if (mVendedor != null && mVendedor.trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0) {
            return true;
        }
        return false;
    }

    public void showTotalItemsInfo() {
        // With three prices in the list, the text becomes "Mostrando 3 productos".
        String count = String.valueOf(mItemsCount);
        if (mClientPrices != null) {
            count = String.valueOf(mClientPrices.size());
        }
        String totalText = String.format("Mostrando %s productos", count);
        mTxtTotalInfo.setText(totalText);
    }

    /**
     * Go To cliente pedidos
     */
    private void goToPedidosCliente(String clientCuit) {
        // Only the CUIT is passed to the orders screen, not the whole client object.
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("KEY_CUIT", clientCuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Go to transports
     */
    private void goToTransports() {
        // Nothing happens when there is no client or its CUIT is empty: no request is made and no
        // message is shown.
        if (mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
            showProgress();
            UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {
                @Override
                public void onSuccess(@Nullable ClienteByCuitResponse response, int code) {
                    ClientePreciosActivity.this.runOnUiThread(() -> {
                        if (response != null) {
                            // When the response reports an error, the method calls reLogin and
                            // returns before hideProgress or navigation.
                            if (checkErrors(response.getError())) {
                                reLogin();
                                return;
                            }
                            hideProgress();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            // The transports list is added only when the server sends one, so the
                            // transports screen may receive a bundle with just the client.
                            if (response.getTransportes() != null) {
                                bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(response.getTransportes()));
                            }
                            IntentHelper.goToClienteTransporte(ClientePreciosActivity.this, bundle);
                        } else {
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int code) {
                    ClientePreciosActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ClientePreciosActivity.this, v -> {
                            // Retry runs the whole method again, including the client and CUIT
                            // check and showing progress.
                            ClientePreciosActivity.this.goToTransports();
                        });
                    });
                }
            });
        }

    }

    /**
     * Go to cliente notes
     */
    private void goToClienteNotas() {
        showProgress();
        // The client's notes are fetched by CUIT and passed on as a single parcelable next to the
        // client. The screen opens only after a successful, error-free response.
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(@Nullable ClienteNotasResponse response, int code) {
                ClientePreciosActivity.this.runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        bundle.putParcelable("KEY_CLIENT_NOTES", response.getNotas());
                        IntentHelper.goToClienteNotas(ClientePreciosActivity.this, bundle);
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                ClientePreciosActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClientePreciosActivity.this, v -> {
                        ClientePreciosActivity.this.goToClienteNotas();
                    });
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //New price created
        if (requestCode == Constantes.REQUEST_CLENTE_PRECIO_ALTA) {
            if (resultCode == Activity.RESULT_OK) {
                ClientePrecio newPrice = data.getParcelableExtra("NEW_CLIENT_PRICE");
                if (newPrice != null) {
                    if (mClientPrices == null) {
                        mClientPrices = new ArrayList<>();
                    }
                    boolean shouldReloadRecycler = false;
                    if (mClientPrices.size() == 1) {
                        if (StringHelper.isEmpty(mClientPrices.get(0).getCodigo_producto())) {
                            mClientPrices.remove(0);
                            shouldReloadRecycler = true;
                        }
                    }
                    mClientPrices.add(newPrice);
                    if (shouldReloadRecycler) {
                        showRecycler();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The count is refreshed after the add because the list size grew by one.
                    showTotalItemsInfo();
                }
            }
        }
        //A client price was deleted or edited
        if (requestCode == Constantes.REQUEST_CLENTE_PRECIO_EDICION) {
            if (resultCode == Activity.RESULT_OK) {
                ClientePrecio deletedPrice = data.getParcelableExtra("KEY_DELETED_CLIENT_PRICE");
                ClientePrecio editedPrice = data.getParcelableExtra("KEY_EDITED_CLIENT_PRICE");

                //check if a price was deleted
                if (deletedPrice != null && !StringHelper.isEmpty(deletedPrice.getCodigo_producto())) {
                    for (ClientePrecio precio : mClientPrices) {
                        if (precio != null && !StringHelper.isEmpty(precio.getCodigo_producto())) {
                            if (precio.getCodigo_producto().compareTo(deletedPrice.getCodigo_producto()) == 0) {
                                mClientPrices.remove(precio);
                                mAdapter.notifyDataSetChanged();
                                showTotalItemsInfo();

                                //if the deleted price was the last one, show the empty view
                                if (mClientPrices == null || mClientPrices.size() == 0) {
                                    showNoClientPrices();
                                }
                                break;
                            }
                        }
                    }
                }
                //check if a price was edited
                if (editedPrice != null && !StringHelper.isEmpty(editedPrice.getCodigo_producto())) {
                    for (ClientePrecio price : mClientPrices) {
                        if (price != null && !StringHelper.isEmpty(price.getCodigo_producto())) {
                            if (price.getCodigo_producto().compareTo(editedPrice.getCodigo_producto()) == 0) {
                                mClientPrices.set(mClientPrices.indexOf(price), editedPrice);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The branches share one bundle. The prices button does nothing because this screen
        // already shows prices. Some cases serve two view ids, and every click is also passed on
        // to BaseActivity.onClick after its branch.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.linear_button_order:
                goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.linear_button_prices:
                break;
            case R.id.linear_button_movements:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteMovimientosWithParams(this, bundle);
                break;
            case R.id.linear_button_contacts:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToContactosWithParams(this, bundle);
                break;
            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.linear_button_nuevo_pedido:
            case R.id.btnNewOrder:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;
            case R.id.linear_button_nuevo_presupuesto:
            case R.id.btnNewBudget:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;
            case R.id.linear_button_pending_payments:
                if (mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
                    bundle = new Bundle();
                    // The pending-payments screen receives the client under its own key and needs
                    // a non-empty CUIT; without one, a warning toast is shown.
                    bundle.putParcelable("KEY_CLIENTE_OBJ", mClient);
                    IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;
            case R.id.linear_button_notes:
            case R.id.imgIconNotes:
                goToClienteNotas();
                break;
            case R.id.linear_button_info:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;
            case R.id.fabNewPrice:
                // An empty list gets a placeholder price carrying the client name and CUIT before
                // the create screen opens. onActivityResult recognises it by its empty product
                // code and replaces it.
                if (mClientPrices == null || mClientPrices.size() == 0) {
                    //add an empty price
                    if (mClientPrices == null)
                        mClientPrices = new ArrayList<>();
                    ClientePrecio precio = new ClientePrecio();
                    precio.setCliente(mClientName);
                    precio.setCuit(mClientCuit);
                    mClientPrices.add(precio);

                }
                bundle.putParcelable("KEY_CLIENTE", mClient);
                bundle.putString("KEY_CLIENT_NAME", mClientName);
                IntentHelper.goToClientePrecioAltaWithParams(this, bundle);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // The result is set only when there is at least one price. It carries a copy of the list
        // plus the CUIT. With an empty list no result is set, and the screen finishes without
        // calling super.onBackPressed.
        if (mClientPrices != null && mClientPrices.size() > 0) {
            Intent returnIntent = new Intent();
            returnIntent.putParcelableArrayListExtra("KEY_CLIENT_PRICE", new ArrayList<>(mClientPrices));
            returnIntent.putExtra("KEY_CUIT", mClientCuit);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void onResume() {
        // Only delegates to the base class; no list reload happens on resume.
        super.onResume();
    }
}
