/*
 * Shows the orders that have pending payments, either for every client or narrowed to one client
 * by CUIT, and links to that client's other screens. onCreate reads the CUIT, an optional
 * preloaded order list and an optional client from the intent. Unless shouldLogin stops it,
 * onCreate then wires the listeners and builds the client autocomplete. It either draws the
 * preloaded list or asks OrderController for the list. The search box, the filter screen (its
 * result comes back through onActivityResult) and the close-filters icon all lead back to
 * getPendingPayments. That method reads the shared mSelectedCuit, and its server callbacks switch
 * to the UI thread before they touch any view. Later calls depend on mPedidosList, mItemsCount and
 * mAdapter, which showRecycler fills in.
 */
package com.norlezo.ventas.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.PendingPaymentAdapter;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on every client button and on the close-filters icon come through onClick here; any id it
 * does not handle still reaches super.onClick.
 */
public class PagosPendientesOrdersActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLinearButtonOrder;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonMovements;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransport;
    private LinearLayout mLinearButtonNuevoPedido;
    private LinearLayout mLinearButtonNuevoPresupuesto;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;
    private LinearLayout mLinearButtons;
    private RecyclerView mRecyclerPendingPayments;
    /**
     * Holds whichever adapter the latest showRecycler() call created, and it stays null until
     * that first call.
     */
    private PendingPaymentAdapter mAdapter;
    private List<String> mVendedoresList;
    private RelativeLayout mRelativeNoPayments;
    private TextView mTxtTotalInfo;
    private RelativeLayout mRelativeInfo;
    private ImageView mImgCloseFilters;
    private TextView mInfoCount;
    private TextView mInfoUSD;
    /**
     * Holds the number of orders from the latest load as a string. showTotalItemsInfo shows it as
     * the "de N" part, and showRecycler parses it with Integer.parseInt.
     */
    private String mItemsCount;
    private CustomEditText mEdtSearch;
    private TextView mTxtClienteNombre;
    private SwipeRefreshLayout mRefresh;
    private List<Pedido> mPedidosList;
    /**
     * Maps each autocomplete label of the form "RAZON_SOCIAL - NOMBRE_CORTO" to the client's CUIT,
     * so a chosen or typed label can be turned back into a CUIT.
     */
    private Map<String, String> mClientesMap;
    /**
     * getPendingPayments sends this to the server. An empty or null value means the list covers
     * all clients; reloadOrders and the close-filters icon set it back to null.
     */
    private String mSelectedCuit;
    /**
     * Holds the last filter returned by the filter screen; it stays null until that screen returns
     * RESULT_OK and the close-filters icon clears it again.
     */
    private Filter mFilter;
    private RelativeLayout mRelativeAdditionalInfo;
    private TextView mCuentaCorrienteValue;
    private TextView mCuentaCorrienteMontoValue;
    private TextView mCuentaCorrientePlazoValue;
    /**
     * Starts as the client passed in the intent and is replaced by getClienteByCuit(mSelectedCuit)
     * after each successful load; the client buttons in onClick read its CUIT.
     */
    private Cliente mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below can find its views.
        setContentView(R.layout.activity_pagos_pendientes);

        mRecyclerPendingPayments = (RecyclerView) findViewById(R.id.recyclerPagosPendientes);
        mRelativeNoPayments = (RelativeLayout) findViewById(R.id.relativeNoPayments);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mRelativeInfo = (RelativeLayout) findViewById(R.id.relative_info);
        mImgCloseFilters = (ImageView) findViewById(R.id.imgCloseFilters);
        mImgCloseFilters.setOnClickListener(this);
        mInfoCount = (TextView) findViewById(R.id.infoCount);
        mInfoUSD = (TextView) findViewById(R.id.infoUSD);
        // mViewForSnackbar and mFrameWait are not declared in this class, so they are inherited;
        // they are filled here alongside this class's own views.
        mViewForSnackbar = (View) findViewById(R.id.relativePagosPendientes);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mRelativeAdditionalInfo = (RelativeLayout) findViewById(R.id.relative_additional_info);
        mCuentaCorrienteValue = (TextView)findViewById(R.id.cuenta_corriente_value);
        mCuentaCorrienteMontoValue = (TextView)findViewById(R.id.cuenta_corriente_monto_value);
        mCuentaCorrientePlazoValue = (TextView)findViewById(R.id.cuenta_corriente_plazo_value);
        mFrameWait = (FrameLayout)findViewById(R.id.frame_wait);

        mLinearButtonOrder = (LinearLayout)findViewById(R.id.linear_button_order);
        mLinearButtonPrices = (LinearLayout)findViewById(R.id.linear_button_prices);
        mLinearButtonMovements = (LinearLayout)findViewById(R.id.linear_button_movements);
        mLinearButtonContacts = (LinearLayout)findViewById(R.id.linear_button_contacts);
        mLinearButtonTransport = (LinearLayout)findViewById(R.id.linear_button_transports);
        mLinearButtonNuevoPedido = (LinearLayout)findViewById(R.id.linear_button_nuevo_pedido);
        mLinearButtonNuevoPresupuesto = (LinearLayout)findViewById(R.id.linear_button_nuevo_presupuesto);
        mLinearButtonPendingPayments = (LinearLayout)findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes = (LinearLayout)findViewById(R.id.linear_button_notes);
        mLinearButtonInfo = (LinearLayout)findViewById(R.id.linear_button_info);
        mLinearButtons = (LinearLayout) findViewById(R.id.linear_buttons);

        mLinearButtonMovements.setOnClickListener(this);
        mLinearButtonOrder.setOnClickListener(this);
        mLinearButtonPrices.setOnClickListener(this);
        mLinearButtonContacts.setOnClickListener(this);
        mLinearButtonTransport.setOnClickListener(this);
        mLinearButtonNuevoPedido.setOnClickListener(this);
        mLinearButtonNuevoPresupuesto.setOnClickListener(this);
        mLinearButtonPendingPayments.setOnClickListener(this);
        mLinearButtonNotes.setOnClickListener(this);
        mLinearButtonInfo.setOnClickListener(this);

        // Three extras can arrive; when a client object with a CUIT is present, its CUIT replaces
        // the plain KEY_CLIENTE string below.
        mSelectedCuit = getIntent().getStringExtra("KEY_CLIENTE");
        mPedidosList = getIntent().getParcelableArrayListExtra("KEY_PENDING_PAYMENTS");
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE_OBJ");

        // With a known client, the search box shows the client's search name, the current-account
        // panel is requested and the client action buttons become visible. The text watcher is
        // attached later, so this setText does not trigger it.
        if(mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
            mEdtSearch.setText(mClient.getNombre_busquedas());
            mSelectedCuit = mClient.getCuit();
            getClientDetailByCuit(mClient.getCuit());
            mLinearButtons.setVisibility(View.VISIBLE);
            showHideSearch();
        }


        // When shouldLogin returns true, nothing below runs: no listeners, no autocomplete and no
        // data load.
        if (shouldLogin()) {
            return;
        }

        removePagosPendientesFilters();
        initialize();
        setupNavigationDrawer();
        builtAutoCompleteField();

        // A preloaded list avoids a network call. mItemsCount must be set before showRecycler,
        // because that method parses it.
        if (mPedidosList != null && mPedidosList.size() > 0) {
            mItemsCount = String.valueOf(mPedidosList.size());
            showRecycler(mPedidosList);
        } else {
            // Without a preloaded list, the first fetch runs with no filter and with whatever CUIT
            // the intent supplied.
            getPendingPayments(true,null);
        }
    }

    private void initialize() {
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        // Every text change, including calls to setText such as the one in getPendingPayments,
        // runs this watcher.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mEdtSearch != null && mEdtSearch.getText() != null && !StringHelper.isEmpty(mEdtSearch.getText().toString())) {
                    // Text of exactly six digits counts as an order number and opens it at once;
                    // for example, "123456" becomes new Pedido(123456L) passed to showDetails.
                    if (mEdtSearch.getText().toString().trim().length() == 6 && StringHelper.isLong(mEdtSearch.getText().toString().trim())) {
                        Pedido pedido = new Pedido(Long.valueOf(mEdtSearch.getText().toString().trim()));
                        showDetails(pedido, null);
                    }
                } else {
                    // Emptying the box reloads the full list for the current filter.
                    reloadOrders();
                }
                showHideSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After each edit the adapter is given the whole mPedidosList again through
                // update().
                update();
            }
        });

        // The right drawable opens the filter screen and the left one clears the search.
        // showHideSearch replaces this listener on the first text change.
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    initializeFilters();
                    break;
                case LEFT:
                    handleLeftDrawableClick();
                    break;
                default:
                    break;
            }
        });

        mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
            // Enter is consumed only on ACTION_DOWN, so the search runs once per key press. Other
            // keys return false and reach the field's normal handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mEdtSearch != null && mEdtSearch.getText() != null) {
                    checkIfSearchingIfNeeded(mEdtSearch.getText().toString());
                }
                return true;
            }
            return false;
        });

        // A chosen suggestion is one of the mClientesMap labels, so checkIfSearchingIfNeeded
        // resolves it to a CUIT through the map.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                String selectedClient = (String) item;
                checkIfSearchingIfNeeded(selectedClient.trim());
            }
        });

        mRefresh.setOnRefreshListener(() -> {
            // Pull-to-refresh reloads only when no client is selected; with a client selected it
            // just stops the spinner. mStopUserInteractions is set back to false in both
            // getPendingPayments callbacks.
            if (StringHelper.isEmpty(mSelectedCuit)) {
                mStopUserInteractions = true;
                reloadOrders();
            } else {
                mRefresh.setRefreshing(false);
            }
        });

        mVendedoresList = new ArrayList<>();
        mVendedoresList.add("TODOS");
    }

    /**
     * Drops the client selection and the cached list but keeps mFilter, so the reload applies the
     * last chosen filter to all clients.
     */
    private void reloadOrders() {
        mSelectedCuit = null;
        mPedidosList = null;
        getPendingPayments(true,mFilter);
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    private void handleLeftDrawableClick() {
        // Setting empty text also fires the text watcher's empty-text branch.
        mEdtSearch.setText(Constantes.EMPTY);
        reloadOrders();
    }

    private void initializeFilters() {
        // The filter screen returns its choice through onActivityResult with REQUEST_FILTER.
        IntentHelper.goToPagosPendientesFilterWithParams(this, null, Constantes.REQUEST_FILTER);
    }

    /**
     * Builds the suggestion labels from the clients cached in OrderController. For example,
     * razon_social "abc sa" with nombre_corto "abc" gives the key "ABC SA - ABC".
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientesList = OrderController.getInstance().getmClientes();
        if (clientesList != null && clientesList.size() > 0) {
            List<String> clientesMapKeys = new ArrayList<>();
            for (Cliente cliente : clientesList) {
                // The check is on nombre and cuit. The key is built from razon_social and
                // nombre_corto, so both must be present.
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())
                        && cliente.getRazon_social() != null && cliente.getNombre_corto() != null) {
                    // If two clients produce the same label, the map keeps the later CUIT, while
                    // the suggestion list holds the label twice.
                    mClientesMap.put(cliente.getRazon_social().toUpperCase() + " - " + cliente.getNombre_corto().toUpperCase(), cliente.getCuit());
                    clientesMapKeys.add(cliente.getRazon_social().toUpperCase() + " - " + cliente.getNombre_corto().toUpperCase());
                }
            }
            if (clientesMapKeys.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientesMapKeys);
                // A threshold of 1 shows suggestions from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Decides what a search value means. A numeric 11-character value is a CUIT and loads that
     * client's details and orders with the current filter. A numeric 6-character value is an order
     * number. Numeric values of other lengths do nothing.
     */
    private void checkIfSearchingIfNeeded(String value) {
        if (value != null && !StringHelper.isEmpty(value)) {
            if (StringHelper.isLong(value.trim())) {
                if (value.trim().length() == 11) {
                    mSelectedCuit = value.trim();
                    getClientDetailByCuit(mSelectedCuit);
                    getPendingPayments(true, mFilter);
                } else if (value.trim().length() == 6) {
                    Pedido pedido = new Pedido(Long.valueOf(value.trim()));
                    showDetails(pedido, null);
                }
            } else {
                // A non-numeric value must match a label exactly after trimming. Labels are upper
                // case, so "abc sa - abc" is not found and shows the not_client toast.
                String clientCuit = mClientesMap.get(value.trim());
                if (!StringHelper.isEmpty(clientCuit)) {
                    // The CUIT taken from the map goes back through the numeric branch, so an
                    // 11-digit CUIT loads that client.
                    checkIfSearchingIfNeeded(clientCuit);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
                }
            }
        }
    }

    /**
     * Within one call, names that differ only in letter case collapse into one upper-case entry;
     * for example, "vendedor a" and "VENDEDOR A" yield just "VENDEDOR A".
     */
    private void setVendedoresList(List<Pedido> pedidosList) {
        Map<String, String> vendedoresMap = new HashMap<>();
        for (Pedido pedido : pedidosList) {
            if (!StringHelper.isEmpty(pedido.getVendedor_nombre())) {
                vendedoresMap.put(pedido.getVendedor_nombre().toUpperCase(), pedido.getVendedor_nombre().toUpperCase());
            }
        }

        // Entries build up across calls; a name already listed is not added again.
        for (String vendedor : vendedoresMap.values()) {
            if (!mVendedoresList.contains(vendedor)) {
                mVendedoresList.add(vendedor);
            }
        }
    }

    public void showHideSearch() {
        // Non-empty text shows a close icon on the left, and a tap on any drawable then clears the
        // search. Empty text removes both the icon and the listener. Because onTextChanged calls
        // this method, the listener set in initialize is replaced here.
        boolean mostrarLupita = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;
        if (mostrarLupita) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
            mEdtSearch.setDrawableClickListener(target -> handleLeftDrawableClick());
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mEdtSearch.setDrawableClickListener(null);
        }
    }

    public void showNoOrders() {
        mRelativeNoPayments.setVisibility(View.VISIBLE);
        mRecyclerPendingPayments.setVisibility(View.GONE);
        mRelativeInfo.setVisibility(View.GONE);
        // The counter line then reads "Mostrando 0 de N Pedidos", where N is the current
        // mItemsCount.
        showTotalItemsInfo(0);
        hideProgress();
    }

    /**
     * showWaiting only controls whether a progress view appears; both callbacks hide it again.
     */
    private void getPendingPayments(final boolean showWaiting, final Filter filter) {
        if (showWaiting) {
            showProgress();
        }

        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), mSelectedCuit, filter, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse result, int statusCode) {
                // The callback may arrive off the main thread, so every view update is posted to
                // the UI thread.
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    ResourcesHelper.hideKeyboard(PagosPendientesOrdersActivity.this);
                    if (result != null) {
                        // An error that checkErrors recognises sends the user to log in again, and
                        // the list is left as it was.
                        if (checkErrors(result.getError())) {
                            reLogin();
                        } else {
                            if (result.getPedidos_pagos_pendientes() != null && result.getPedidos_pagos_pendientes().size() != 0) {
                                mItemsCount = String.valueOf(result.getPedidos_pagos_pendientes().size());
                                showRecycler(result.getPedidos_pagos_pendientes());
                                // The client's account panel is shown only when a client is
                                // selected and the first order carries a razon_social.
                                if(StringHelper.isEmpty(mSelectedCuit) || StringHelper.isEmpty(result.getPedidos_pagos_pendientes().get(0).getRazon_social())){
                                    setVisibilityIfExist(mRelativeAdditionalInfo, View.GONE);
                                }
                                else {
                                    // The label has the same "RAZON_SOCIAL - NOMBRE_CORTO" shape
                                    // as the autocomplete keys. The text watcher reacts to it, but
                                    // a non-numeric label only refreshes the icon and the adapter.
                                    mEdtSearch.setText(result.getPedidos_pagos_pendientes().get(0).getRazon_social().toUpperCase() + " - " + result.getPedidos_pagos_pendientes().get(0).getNombre_corto().toUpperCase());
                                    setVisibilityIfExist(mRelativeAdditionalInfo, View.VISIBLE);
                                }

                            } else {
                                // A non-null empty list gives "0" through its size, and a null
                                // list gives "0" directly.
                                mItemsCount = result.getPedidos_pagos_pendientes() != null ? String.valueOf(result.getPedidos_pagos_pendientes().size()) : "0";
                                setVisibilityIfExist(mRelativeAdditionalInfo, View.VISIBLE);
                                showNoOrders();
                            }
                            // This runs for both non-empty and empty results, so mClient always
                            // follows the CUIT that was just queried.
                            mClient = getClienteByCuit(mSelectedCuit);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // The retry repeats the request with the same filter and shows progress.
                    DialogHelper.reintentar(PagosPendientesOrdersActivity.this, v -> getPendingPayments(true, filter));
                });
            }

        });
    }

    /**
     * Fills the current-account panel. An account flag of "1" shows SI, and any other value shows
     * no in red for both the flag and the term. The amount is formatted unless it is empty or
     * exactly "0.00", and the term appears as "N días".
     */
    public void getClientDetailByCuit(final String cuit) {
        showProgress();

        UserController.getInstance().onGetClienteByCuit(cuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(ClienteByCuitResponse result, int statusCode) {
                runOnUiThread(() -> {
                    if (result != null) {
                        if (checkErrors(result.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        if (result.getCliente() != null && !StringHelper.isEmpty(result.getCliente().getNombre())) {
                            if (!StringHelper.isEmpty(result.getCliente().getCc_plazo())) {
                                mCuentaCorrientePlazoValue.setText(result.getCliente().getCc_plazo() + " " + getString(R.string.dias_title));
                                mCuentaCorrientePlazoValue.setTextColor(getResources().getColor(R.color.state_ok_2));
                            }

                            // compareTo("1") == 0 is a plain string match, so " 1" or "01" count
                            // as no account.
                            if (!StringHelper.isEmpty(result.getCliente().getCuenta_corriente()) && result.getCliente().getCuenta_corriente().compareTo("1") == 0) {
                                mCuentaCorrienteValue.setText("SI");
                                mCuentaCorrienteValue.setTextColor(getResources().getColor(R.color.state_ok_2));
                            } else {
                                mCuentaCorrienteValue.setText(getResources().getString(R.string.no));
                                mCuentaCorrienteValue.setTextColor(getResources().getColor(R.color.red));
                                mCuentaCorrientePlazoValue.setTextColor(getResources().getColor(R.color.red));
                                mCuentaCorrientePlazoValue.setText(getResources().getString(R.string.no));
                            }

                            // The check is textual: "0.00" shows no, while "0.0" or "0" fail the
                            // match and are formatted as amounts.
                            if (!StringHelper.isEmpty(result.getCliente().getCc_monto()) && result.getCliente().getCc_monto().compareTo("0.00") != 0) {
                                String finalT = StringHelper.applyAmountFormat(result.getCliente().getCc_monto());
                                mCuentaCorrienteMontoValue.setText(finalT);
                                mCuentaCorrienteMontoValue.setTextColor(getResources().getColor(R.color.gray80));
                            } else {
                                mCuentaCorrienteMontoValue.setText(getResources().getString(R.string.no));
                                mCuentaCorrienteMontoValue.setTextColor(getResources().getColor(R.color.red));
                            }
                        } else {
                            DialogHelper.showTopToast(PagosPendientesOrdersActivity.this, getString(R.string.client_not_found), AlertType.WarningType.getValue());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PagosPendientesOrdersActivity.this, v -> showClientDetailByCuit(cuit));
                });
            }
        });
    }

    /**
     * Creates a new adapter on every call and stores it in mAdapter. mItemsCount must
     * already hold a parseable integer, or parseInt throws.
     */
    private void showRecycler(List<Pedido> pedidoList) {
        mPedidosList = pedidoList;
        setVendedoresList(mPedidosList);
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoPayments.setVisibility(View.GONE);
        mRecyclerPendingPayments.setVisibility(View.VISIBLE);
        showTotalItemsInfo(mPedidosList.size());
        // A staggered grid with one span gives a single vertical column of orders.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPendingPayments.setLayoutManager(mLayoutManager);
        mAdapter = new PendingPaymentAdapter(mPedidosList, this);
        mRecyclerPendingPayments.setAdapter(mAdapter);
        // Tapping an order with a positive id loads its payments and opens the payment screen.
        mAdapter.mCallBack = (pedido, view) -> {
            if (pedido != null && pedido.getId() > 0) {
                getPedidoDetalle(pedido);
            }
        };

        mRelativeInfo.setVisibility(View.VISIBLE);
        // The close-filters icon appears only when the server total is larger than the rows shown;
        // for example, with mItemsCount "10" and 10 rows it stays hidden.
        if (Integer.parseInt(mItemsCount) > mPedidosList.size()) {
            mImgCloseFilters.setVisibility(View.VISIBLE);
        } else {
            mImgCloseFilters.setVisibility(View.GONE);
        }

        refreshInfoBar(mPedidosList);

        hideProgress();
    }

    /**
     * Adds up each order's pagos_pendiente with Double.valueOf, so every value must be numeric
     * text; for example, "100.5" and "20" give 120.5.
     */
    private void refreshInfoBar(List<Pedido> pedidosList) {
        String totalItems = String.valueOf(pedidosList.size());
        String totalUsd;
        double total = 0;

        for (Pedido pedido : pedidosList) {
            total = total + Double.valueOf(pedido.getPagos_pendiente());
        }

        totalUsd = String.valueOf(total);

        // The USD total is written only when the search box has text or the user's administracion
        // permission is "1"; otherwise mInfoUSD keeps its previous text.
        if(!StringHelper.isEmpty(mEdtSearch.getText().toString()) || UserController.getInstance().getUserPermission().getAdministracion().compareTo("1") == 0){
            mInfoUSD.setText("USD " + StringHelper.formatAmount(totalUsd));
        }

        // The order count is updated every time, whatever the permission.
        mInfoCount.setText("Total " + totalItems + " pedido(s)");
    }

    public void showTotalItemsInfo(int total) {
        // With total 3 and mItemsCount "10", this reads "Mostrando 3 de 10 Pedidos".
        mTxtTotalInfo.setText("Mostrando " + total + " de " + mItemsCount + " Pedidos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * mAdapter is only set by showRecycler, so this must not be called before the first list is
     * shown.
     */
    public void filter(String key, String value) {
        mAdapter.filter(key, value);
    }

    public void update() {
        // Both guards let the text watcher run before any list has loaded.
        if (mPedidosList != null && mAdapter != null) {
            mAdapter.update(mPedidosList);
        }
    }

    private void getPedidoDetalle(final Pedido pedido) {
        // The dialog is shown as cancelable and then made non-cancelable, so the user waits for
        // the request to end.
        final ProgressDialog loading = ProgressDialog.show(this, getString(R.string.retrieving_payments), getString(R.string.aguarde, ""), true, true);
        loading.setCancelable(false);

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(pedido.getId()), new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse result, int statusCode) {
                // Dismissal is posted first so the dialog closes on every non-failure path, even
                // when the result is null.
                runOnUiThread(() -> loading.dismiss());

                if (result != null) {
                    if (checkErrors(result.getError())) {
                        reLogin();
                        return;
                    } else if (!StringHelper.isEmpty(result.getError())) {
                        runOnUiThread(() -> {
                            DialogHelper.showTopToast(PagosPendientesOrdersActivity.this, result.getError(), AlertType.ErrorType.getValue());
                            finish();
                        });
                    } else {
                        runOnUiThread(() -> {
                            loading.dismiss();
                            if (result != null && result.getPedido_pagos() != null) {
                                List pagos = result.getPedido_pagos();
                                Bundle bundle = new Bundle();

                                if (pagos != null) {
                                    bundle.putParcelableArrayList("KEY_PAYMENT", new ArrayList<>(pagos));
                                }

                                // The whole Pedido object travels under KEY_PEDIDO_ID, not just
                                // its id, and the payment screen is started for a result.
                                bundle.putParcelable("KEY_PEDIDO_ID", pedido);
                                IntentHelper.goToPaymentWithResult(PagosPendientesOrdersActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    loading.dismiss();
                    DialogHelper.reintentar(PagosPendientesOrdersActivity.this, (view) -> getPedidoDetalle(pedido));
                });
            }
        });
    }

    private void goToPedidosCliente(String Cuit) {
        Bundle bundle = new Bundle();
        // The orders screen receives only the CUIT under KEY_CUIT.
        bundle.putString("KEY_CUIT", Cuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    private void getClientPrices(final String Cuit) {
        showProgress();
        // The price request passes null for its third argument. On success the price list, the
        // current mClient and the CUIT and seller from the response go to the prices screen.
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), Cuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse result, int statusCode) {
                if (result != null && checkErrors(result.getError())) {
                    reLogin();
                    return;
                } else {
                    runOnUiThread(() -> {
                        if (result != null && result.getCliente_precios() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(result.getCliente_precios()));
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            bundle.putString("KEY_CUIT", result.getCliente().getCuit());
                            bundle.putString("KEY_VENDEDOR", result.getCliente().getVendedor());
                            IntentHelper.goToClientePrecios(PagosPendientesOrdersActivity.this, bundle);
                        }

                        // Progress is hidden whether or not the price list was present; a
                        // recognised error leaves this UI block unrun.
                        hideProgress();
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PagosPendientesOrdersActivity.this, (view) -> getClientPrices(Cuit));
                });
            }
        });
    }

    private void goToTransports() {
        // Without a client or with an empty CUIT, this returns with no request and no message.
        if (mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
            showProgress();
        } else {
            return;
        }

        // The client is fetched again by CUIT only to obtain its transport list, which goes to the
        // transport screen together with mClient.
        UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(ClienteByCuitResponse result, int statusCode) {
                runOnUiThread(() -> {
                    if (result != null) {
                        if (checkErrors(result.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        if (result.getTransportes() != null) {
                            bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(result.getTransportes()));
                        }
                        IntentHelper.goToClienteTransporte(PagosPendientesOrdersActivity.this, bundle);
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry runs the whole method again, including the client check.
                    DialogHelper.reintentar(PagosPendientesOrdersActivity.this, (view) -> goToTransports());
                });
            }
        });
    }

    private void goToClienteNotas() {
        showProgress();

        // mClient must not be null here, because its CUIT is read before the request.
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse result, int statusCode) {
                runOnUiThread(() -> {
                    if (result != null) {
                        if (checkErrors(result.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        // The notes object goes as a Parcelable next to the client.
                        bundle.putParcelable("KEY_CLIENT_NOTES", result.getNotas());
                        IntentHelper.goToClienteNotas(PagosPendientesOrdersActivity.this, bundle);
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PagosPendientesOrdersActivity.this, (view) -> goToClienteNotas());
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is made for each click, and only the cases that use it fill it;
        // fabNewOrder passes it empty.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.linear_button_order:
                // The order and price buttons read mClient directly, so they need a client to have
                // been set.
                goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.linear_button_prices:
                getClientPrices(mClient.getCuit());
                break;
            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.linear_button_contacts:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToContactosWithParams(PagosPendientesOrdersActivity.this, bundle);
                break;
            case R.id.linear_button_nuevo_pedido:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(PagosPendientesOrdersActivity.this, false, bundle);
                break;
            case R.id.linear_button_nuevo_presupuesto:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(PagosPendientesOrdersActivity.this, bundle);
                break;
            case R.id.fabNewOrder:
                IntentHelper.goToPedidoAltaWithResult(this, bundle);
                break;
            case R.id.btnNewOrder:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;
            case R.id.btnNewBudget:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;
            case R.id.linear_button_movements:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteMovimientosWithParams(this, bundle);
                break;
            case R.id.linear_button_info:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;
            case R.id.linear_button_notes:
            case R.id.imgIconNotes:
                goToClienteNotas();
                break;
            // Closing the filters clears the client and the filter and reloads everything without
            // the progress view.
            case R.id.imgCloseFilters:
                mSelectedCuit = null;
                mFilter = null;
                removePagosPendientesFilters();
                getPendingPayments(false, null);
                break;
        }

        // The base class still gets every click after the switch.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.REQUEST_FILTER && resultCode == RESULT_OK) {
            // A null filter is still stored, clearing mFilter, but it does not start a fetch. A
            // non-null filter is applied together with the current mSelectedCuit.
            Filter filter = data.getParcelableExtra("KEY_FILTER_RESULT");
            mFilter = filter;
            if (filter != null) {
                getPendingPayments(true, mFilter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen applies the value 1 to
        // setItemDefaultSelected again.
        setItemDefaultSelected(1);
    }
}
