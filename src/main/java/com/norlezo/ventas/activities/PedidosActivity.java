/*
 * Shows the logged-in user's orders in a paged list, 50 per page, fetched through OrderController.
 * The list can be narrowed by client name, CUIT, order number, period or a Filter returned by the
 * filter screen. At start-up, intent extras decide whether to show a list passed in, run a period
 * query, run a CUIT search, run a plain query or show the empty state. The search criteria live in
 * fields and in StorageHelper preferences. Whether a Filter is set decides if reloads and paging
 * use the filtered request or the plain one. Taps on a row open the detail screen, the
 * confirmation flow or an info popup. Results from child screens patch or reload the list.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.OrderAdapter;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidoSemaforoResponse;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.EndlessScrollListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Also handles clicks on the new-order button and on the close icon of the search alert. onClick
 * forwards each click to the base class after its own handling.
 */
public class PedidosActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the order rows. It is either visible or swapped with mRelativeNoOrders, never both
     * visible at once.
     */
    private RecyclerView mRecyclerOrders;
    /**
     * A new adapter is built by showRecycler for each first page. Later pages only push the grown
     * list into it through update().
     */
    private OrderAdapter mAdapter;
    /**
     * The list currently displayed. Later pages are appended to it in place. reloadOrders sets it
     * to null so update() does nothing until a new first page arrives.
     */
    private List<Pedido> mPedidosList;
    /**
     * Total record count reported by the server, shown as the second number of the "Mostrando x de
     * y" label. A value of zero or less makes showTotalItemsInfo fall back to the count on screen.
     */
    private int mItemsCount;
    private TextView mTxtTotalInfo;
    /**
     * Start-date criterion passed to the plain getPedidos request. Both reset paths clear it.
     */
    private String mFechaDesde;
    private RelativeLayout mRelativeNoOrders;
    private CustomEditText mEdtSearch;
    /**
     * Maps each client's search name to its CUIT. Typed or picked names are turned into CUIT
     * searches through it, and a CUIT is shown back as a name through getKeyByValue.
     */
    private Map<String, String> mClientesMap;
    private TextView mFilterSearchAlert;
    /**
     * State criterion taken from the intent and sent with getPedidos. A non-empty value also
     * forces the plain query at start-up.
     */
    private String mEstado;
    /**
     * Decides whether the search-alert bar is shown above the list when a new first page is
     * displayed.
     */
    private boolean mIsFiltered;
    private RelativeLayout mRelativeSearchAlert;
    private RelativeLayout mRelativeProgress;
    private ProgressBar mProgress;
    private ImageView mImgClose;
    /**
     * The Filter from the filter screen or from a period query. When it is non-null, endless
     * scrolling pages through pedidosFilter. reloadOrders uses pedidosFilter only when
     * isFilterEmpty says the filter has real criteria.
     */
    private Filter mFilter;
    private String mAction;
    private FloatingActionButton mFabNewOrder;
    private String mScreenTitle;
    /**
     * Period from the intent, split on "-" into a year part and a month part by
     * getPedidosByPeriod.
     */
    private String mPeriod;
    /**
     * Page size sent as text to getPedidos. It matches the 50 used in the offset arithmetic and in
     * the load-more threshold.
     */
    private String mCount;
    private SwipeRefreshLayout mRefresh;
    private List<String> mVendedoresList;
    /**
     * CUIT criterion for getPedidos. It is cleared whenever the search box becomes empty, because
     * showHideSearch resets it.
     */
    private String mSearchedCuit;
    private String mSeller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById below needs this layout to be set first.
        setContentView(R.layout.activity_pedidos);

        mRecyclerOrders = findViewById(R.id.recyclerPedidos);
        mRelativeNoOrders = findViewById(R.id.relativeNoOrders);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mViewForSnackbar = findViewById(R.id.relativePedidos);
        mFilterSearchAlert = findViewById(R.id.filterSearchAlert);
        mRelativeSearchAlert = findViewById(R.id.relative_search_alert);
        mImgClose = findViewById(R.id.imgClose);
        mImgClose.setOnClickListener(this);
        mFabNewOrder = findViewById(R.id.fabNewOrder);
        // The listener is attached here, before checkIfShouldPerformAction runs. That lets its
        // callOnClick on this button open the new-order screen.
        mFabNewOrder.setOnClickListener(this);
        mEdtSearch = findViewById(R.id.edtSearch);
        // The extras below are read before the shouldLogin check, so they are available to
        // whichever start-up branch runs.
        mAction = getIntent().getStringExtra("KEY_ORDER_ACTION");
        mPedidosList = getIntent().getParcelableArrayListExtra("KEY_ORDERS");
        String orderCount = getIntent().getStringExtra("KEY_RECORD_COUNT");
        mFechaDesde = getIntent().getStringExtra("KEY_DATE_FROM");
        mSearchedCuit = getIntent().getStringExtra("KEY_CUIT");
        mEstado = getIntent().getStringExtra("KEY_ESTADO");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        mPeriod = getIntent().getStringExtra("KEY_COMISSION_PAYMENTS_PERIOD");
        mSeller = getIntent().getStringExtra("KEY_VENDEDOR");
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mFrameWait = findViewById(R.id.frame_wait);
        mFrameInit = findViewById(R.id.frame_init);
        mRelativeProgress = findViewById(R.id.relativeProgress);
        mProgress = findViewById(R.id.progressBar);
        // Page size for plain queries, kept in step with the literal 50 used in the offset and
        // load-more checks.
        mCount = "50";
        mVendedoresList = new ArrayList<>();
        mVendedoresList.add("TODOS");
        if(!shouldLogin()) {

            if(!StringHelper.isEmpty(mScreenTitle)) {
                setTitle(mScreenTitle);
            }
            if (!StringHelper.isEmpty(mAction)) {
                checkIfShouldPerformAction();
            }

            if(!StringHelper.isEmpty(orderCount)) {
                // The extra must hold a decimal integer. parseInt throws NumberFormatException
                // otherwise.
                mItemsCount = Integer.parseInt(orderCount);

            }

            if(!StringHelper.isEmpty(mEstado)) {
                // Stores the state so the filter screen can show it as already chosen.
                StorageHelper.getInstance().putPreferences("KEY_STATE_FILTERED", mEstado);
            }
            removeFilters();
            setupNavigationDrawer();
            // The autocomplete field is built before initialize() attaches the text watcher. So
            // setting the field text there does not trigger update() or the six-digit lookup.
            builtAutoCompleteField();
            initialize();
            setOnTouchListener();
            checkIfCanViewAction(mFabNewOrder);
            // A CUIT with no state runs a search. Otherwise the precedence is: a passed list, then
            // a period query, then the empty state, then a plain query.
            if(!StringHelper.isEmpty(mSearchedCuit) && StringHelper.isEmpty(mEstado)) {
                checkIfSearchingIfNeeded(mSearchedCuit);

            } else {

                if (mPedidosList != null && mPedidosList.size() > 0) {
                    showRecycler(mPedidosList);

                } else if((StringHelper.isEmpty(mEstado) && StringHelper.isEmpty(mFechaDesde) || !StringHelper.isEmpty(mPeriod))) {
                    if (!StringHelper.isEmpty(mPeriod)) {
                        getPedidosByPeriod();
                    } else {
                        showNoOrders();
                    }
                } else {
                    getPedidos(true, 1);
                }
            }
        }
    }

    private void getPedidosByPeriod() {
        // Only inputs that split into at least two parts are used. Part 0 is the year and part 1
        // the month. A single-part value silently does nothing.
        String[] genericPeriod = mPeriod.split("-");

        if (genericPeriod.length > 1) {
            String year = genericPeriod[0];
            String month = genericPeriod[1];
            mFilter = new Filter();
            mFilter.setAnio(year);
            mFilter.setMes(month);
            // The state is carried into the period filter, so a state given together with a period
            // narrows the result.
            mFilter.setEstado(mEstado);
            if(!StringHelper.isEmpty(mSeller)) {
                mFilter.setVendedor(mSeller);
            }
            mIsFiltered = true;

            // Integer.valueOf drops leading zeros, so a month part of "05" becomes 5 for getMonth.
            // A non-numeric month part throws NumberFormatException.
            String monthString = StringHelper.getMonth(getApplicationContext(), Integer.valueOf(month));

            String period = monthString + " " + year;

            // Saves the readable "month year" label so the filter screen can show which period is
            // active.
            StorageHelper.getInstance().putPreferences("KEY_PERIOD_FILTERED", period);
            pedidosFilter(mFilter, 1);
        }
    }

    private void initialize() {
        // Starts with the refresh spinner and the wait frame hidden. The pull-to-refresh gesture
        // then reloads through reloadOrders.
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        mFrameWait.setVisibility(View.GONE);

        mRefresh.setOnRefreshListener(() -> reloadOrders());

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six digits are treated as an order number and fetched at once, without
                // waiting for the Done key.
                if(mEdtSearch.getText().toString().trim().length() == 6 && StringHelper.isLong(mEdtSearch.getText().toString().trim())) {
                    getPedidoDetalle(mEdtSearch.getText().toString().trim());
                }
                // Swaps the left close icon in or out. When the text becomes empty, this also
                // clears mSearchedCuit.
                showHideSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pushes mPedidosList back into the adapter after every edit. This is a no-op
                // while the list or the adapter is null.
                update();
            }
        });

        // The right drawable is the filter icon and the left one is the close icon that
        // showHideSearch adds. The clear path therefore only matters when there is text.
        mEdtSearch.setDrawableClickListener(target -> {

            switch (target) {
                case RIGHT:
                    initializeFilters();
                    break;
                case LEFT:

                    if (!StringHelper.isEmpty(mEdtSearch.getText().toString())) {
                        // Only the client part of the search is cleared. Other mFilter criteria
                        // stay, so reloadOrders can still pick the filtered request.
                        mSearchedCuit = null;
                        mIsFiltered = false;
                        if(mFilter != null) {
                            mFilter.setCliente(null);
                            mFilter.setClienteNombre(null);
                            mFilter.setCuit(null);
                        }
                        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
                        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
                        mRelativeSearchAlert.setVisibility(View.GONE);
                        // Clearing the text also runs the watcher, which calls showHideSearch and
                        // removes the close icon.
                        mEdtSearch.setText(Constantes.EMPTY);
                        reloadOrders();
                    }
                    break;
                default:
                    break;
            }
        });

        mEdtSearch.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(mEdtSearch != null && mEdtSearch.getText() != null) {
                    // Pressing Done routes the typed text through the same search logic as a
                    // picked suggestion. Returning true consumes the action.
                    checkIfSearchingIfNeeded(mEdtSearch.getText().toString());
                }
                return true;
            }

            return false;
        });

        mEdtSearch.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {

            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                Log.e("ERROR", "Item seleccionado");

                // Suggestions are client search names, so this goes through the name-to-CUIT
                // lookup. The cursor then moves back to the start.
                checkIfSearchingIfNeeded((String) item);
               mEdtSearch.setSelection(0);
            }
        });
    }

    private void checkIfShouldPerformAction() {
        // compareTo returns 0 only for an exact match, so only this one action value opens the
        // new-order screen at start-up.
        if(mAction.compareTo("KEY_ORDER_ACTION_NEW") == 0) {
            mFabNewOrder.callOnClick();
        }
    }

    private void setOnTouchListener() {
        mFilterSearchAlert.setOnTouchListener((View v, MotionEvent event) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
            // right, bottom.
            final int DRAWABLE_RIGHT = 2;
            if(event.getAction() == MotionEvent.ACTION_UP) {
                // A release at or beyond the right edge minus the drawable width counts as a tap
                // on that icon. Other touches return false and reach the view as usual.
                if(event.getRawX() >= (mFilterSearchAlert.getRight() - mFilterSearchAlert.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    //Reset filtering
                    mSearchedCuit = null;
                    mFechaDesde = null;
                    mEstado = null;
                    mFilter = null;
                    mIsFiltered = false;
                    // With every criterion cleared, page 1 is fetched unfiltered, and the alert
                    // bar is hidden.
                    getPedidos(true, 1);
                    mRelativeSearchAlert.setVisibility(View.GONE);
                    return true;
                }
            }
            return false;
        });
    }

    private void reloadOrders() {
        // Dropping the list first makes update() a no-op until the new page replaces it.
        mPedidosList = null;
       // A filter whose fields are all at their defaults counts as no filter, so the plain query
       // is used.
       if(!isFilterEmpty(mFilter)){
            pedidosFilter(mFilter, 1);
        } else {
            getPedidos(true, 1);
        }
    }

    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {

            List<String> clientesList = new ArrayList<>();
            for (Cliente cliente : clientes) {
                // Entries need a non-empty name and CUIT. The key is the search name, so a later
                // client with the same search name overwrites the earlier CUIT in the map, while
                // the suggestion list keeps both rows.
                if(cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    clientesList.add(cliente.getNombre_busquedas());
                }
            }
            if (clientesList.size() > 0) {
                FilterWithSpaceAdapter<String> adapter =
                        new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientesList);
                // A threshold of 1 shows suggestions after the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }

            if(!StringHelper.isEmpty(mSearchedCuit)) {
                // Turns the CUIT from the intent back into the client's search name for display.
                // It then saves both name and CUIT as the active client filter.
                mEdtSearch.setText(getKeyByValue(mClientesMap, mSearchedCuit));
                StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
                StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
                // Called explicitly because the text watcher is not attached yet at this point.
                showHideSearch();
            }
        }
    }

    /**
     * Fetches the full order by id and opens the detail screen for it. Server errors show a toast
     * and close this screen. An error string recognized by checkErrors leads to reLogin instead.
     */
    final void goToPedidoDetalle(boolean showProgress, Pedido pedido) {
        if(showProgress) {
            showProgress();
        }
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(pedido.getId()), new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int requestCode) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    if (!StringHelper.isEmpty(response.getError())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showTopToast(PedidosActivity.this, response.getError(), AlertType.ErrorType.getValue());
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            hideProgress();

                            if (response != null && response.getPedido() != null) {
                                Bundle bundle = new Bundle();
                                Pedido responsePedido = response.getPedido();
                                // Stores the number of delivery photos on the order, or 0 when the
                                // response has none.
                                responsePedido.setEntrega_fotos(response.getFotos_entrega() != null ? response.getFotos_entrega().size() : 0);
                                // A user whose pedidos_admin is "0" gets a read-only detail if the
                                // order is delivered, printed, paid or invoiced. The same holds
                                // when the current user is neither the order's creator nor its
                                // seller. && binds tighter than ||, so that last case needs both
                                // names to differ.
                                if (UserController.getInstance().getUserPermission().getPedidos_admin().compareTo("0") == 0) {
                                    if (
                                            responsePedido.getEntregado() == 1
                                                    || responsePedido.getImpreso() == 1
                                                    || responsePedido.getPagado() == 1
                                                    || responsePedido.getFacturado() == 1
                                                    || responsePedido.getUsuario_alta().compareTo(UserController.getInstance().getUser().usuario) != 0 && responsePedido.getVendedor().compareTo(UserController.getInstance().getUser().usuario) != 0
                                    ) {
                                        bundle.putBoolean("KEY_READ_ONLY", true);
                                    }
                                }
                                // The detail response does not decide this flag. It is copied from
                                // the list row that was tapped.
                                response.getPedido().setCliente_incobrable(pedido.getCliente_incobrable());
                                bundle.putParcelable("KEY_ORDER_DETAIL", response);
                                IntentHelper.goToPedidoDetalleWithParams(PedidosActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PedidosActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry dialog repeats the same call with the same order and the
                            // same progress choice.
                            goToPedidoDetalle(showProgress, pedido);
                        }
                    });
                });
            }
        });
    }

    /**
     * Clears the stored filters but keeps the stored client. Numeric text of any length other than
     * 11 or 6 does nothing.
     */
    private void checkIfSearchingIfNeeded(String text) {
        if (text != null && !StringHelper.isEmpty(text)) {
            removeFiltersSaveClient();
            // 11 digits are a CUIT, 6 digits an order number
            if(StringHelper.isLong(text.trim())) {
                if (text.trim().length() == 11) {
                    mSearchedCuit = text.trim();
                    mIsFiltered = true;
                    getPedidos(true, 1);
                } else if (text.trim().length() == 6) {
                    getPedidoDetalle(text.trim());
                }
            } else {
                // The map key must match the text exactly. A hit re-enters this method with the
                // CUIT, which normally takes the 11-digit branch.
                String cuit = mClientesMap.get(text);
                if (!StringHelper.isEmpty(cuit)) {
                    checkIfSearchingIfNeeded(cuit);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
                }
            }
        }
    }

    /**
     * Removes every stored filter preference except the client name and CUIT keys, so a client
     * search keeps its client.
     */
    private void removeFiltersSaveClient() {
        StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
        StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_PEDIDO_ID");
        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_DESDE");
        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_HASTA");
        StorageHelper.getInstance().remove("KEY_FECHA_CONFIRMADO_DESDE");
        StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
    }

    /**
     * Names are upper-cased before they go into the map, so "perez" and "PEREZ" become one entry.
     * The contains check stops names already collected from earlier lists from being added again.
     */
    private void setVendedoresList(List<Pedido> pedidosList) {
        Map<String,String> vendedores = new HashMap<>();
        for(Pedido pedido: pedidosList) {
            if(!StringHelper.isEmpty(pedido.getVendedor_nombre())) {
                vendedores.put(pedido.getVendedor_nombre().toUpperCase(), pedido.getVendedor_nombre().toUpperCase());
            }
        }

        // The new names are added in HashMap iteration order, which the map does not guarantee to
        // follow the order of the orders.
        for(String vendedor: vendedores.values()) {
            if(!mVendedoresList.contains(vendedor)) {
                mVendedoresList.add(vendedor);
            }
        }
    }


    public void showHideSearch() {
        if (mEdtSearch != null && mEdtSearch.getText().toString().length() > 0) {
            // Arguments are left, top, right, bottom. The close icon sits on the left and the
            // filter icon always on the right, which matches the LEFT and RIGHT cases of the
            // drawable listener.
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
        } else {
            mSearchedCuit = null;
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
        }
    }

    public void showNoOrders() {
        mRelativeNoOrders.setVisibility(View.VISIBLE);
        mRecyclerOrders.setVisibility(View.GONE);
        // Resets the total so the label reads "Mostrando 0 de 0 Pedidos".
        mItemsCount = 0;
        showTotalItemsInfo(0);
        hideProgressInit();
    }


    private void getPedidos(boolean showProgress, int current_page) {

        // Pages are 1-based with 50 rows each. Page 1 gives offset 0 and page 3 gives offset 100.
        Integer offset = (current_page -1) * 50;


        showCustomProgress();
        // Only sets the flag. A query with no criteria keeps whatever value was there before.
        if(!StringHelper.isEmpty(mSearchedCuit) || !StringHelper.isEmpty(mFechaDesde) || !StringHelper.isEmpty(mEstado)) {
            mIsFiltered = true;
        }

        OrderController.getInstance().onGetPedidos(UserController.getInstance().getUser(), String.valueOf(offset), mCount, mSearchedCuit, mFechaDesde, mEstado, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse response, int requestCode) {

                runOnUiThread(() -> {
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    ResourcesHelper.hideKeyboard(PedidosActivity.this);

                    if (response != null) {

                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        // Any non-empty page updates the server total. Page 1 replaces the list
                        // and later pages are appended.
                        if (response.getPedidos() != null && response.getPedidos().size() != 0) {
                            mItemsCount = Integer.parseInt(response.getApi().getRecord_total());

                            if (current_page == 1) {
                                showRecycler(response.getPedidos());
                            } else {
                                updateRecycler(response.getPedidos(), false);
                            }
                        }
                        else if (current_page == 1)
                            showNoOrders();

                    }
                    hideCustomProgress();

                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    hideCustomProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // The retry repeats the same page, so a failed load-more does not restart from
                    // page 1.
                    DialogHelper.reintentar(PedidosActivity.this, view -> getPedidos(true, current_page));
                });
            }
        });



    }

    public void showOrders() {
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerOrders.setVisibility(View.VISIBLE);
    }

    private void showCustomProgress() {
      // Only mProgress is checked for null. mRelativeProgress is assumed to be set whenever
      // mProgress is.
      if(mProgress != null) {
          mRelativeProgress.setVisibility(View.VISIBLE);
          mProgress.setVisibility(View.VISIBLE);
      }
    }

    private void hideCustomProgress() {
        if(mProgress != null) {
            mRelativeProgress.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    private void showRecycler(List<Pedido> pedidosList) {

        // The bar above the list is shown only when the current result came from some criterion.
        if (mIsFiltered) {
            mRelativeSearchAlert.setVisibility(View.VISIBLE);
        } else {
            mRelativeSearchAlert.setVisibility(View.GONE);
        }
        mPedidosList = pedidosList;
        // Sellers are collected here from first pages only. Pages appended by updateRecycler add
        // none.
        setVendedoresList(pedidosList);
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerOrders.setVisibility(View.VISIBLE);
        showTotalItemsInfo(pedidosList.size());
        // A single-column vertical staggered grid is used. The same layout manager is handed to
        // the endless scroll listener below.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerOrders.setLayoutManager(layoutManager);
        mAdapter = new OrderAdapter(mPedidosList, this);
        mRecyclerOrders.setAdapter(mAdapter);
        hideProgressInit();

        // Taps are routed by the id of the tapped child view. Rows with no order or an id of 0 or
        // less are ignored.
        mAdapter.mCallBack = (pedidoSelected, view) -> {
            if (pedidoSelected != null && pedidoSelected.getId() > 0) {
                switch (view.getId()) {
                    case R.id.imgCheckIndicator:
                        // An order already delivered, invoiced, paid or printed, or one with no
                        // products, goes straight to detail. Only the others enter the
                        // confirmation flow.
                        if (pedidoSelected.getEntregado() == 1
                                || pedidoSelected.getFacturado() ==1
                                || pedidoSelected.getPagado() == 1
                                || pedidoSelected.getImpreso() == 1
                                    || pedidoSelected.getPedido_productos_cantidad() < 1
                        ) {
                            goToPedidoDetalle(true, pedidoSelected);

                        } else {
                            checkIfCanAdminOrder(pedidoSelected);
                        }
                        break;
                    case R.id.imgTruckIndicator:
                        // Delivery photos are fetched only for orders that report at least one.
                        if (pedidoSelected.getEntrega_fotos() > 0) {
                            getPedidoDetalle(String.valueOf(pedidoSelected.getId()), "KEY_ACTION_IMAGES", null);
                        }
                        break;
                    case R.id.txtPedidoNro:
                        showPopupInfo(String.valueOf(pedidoSelected.getId()));
                        break;
                    case R.id.infoOrder:
                        showPopupInfo(String.valueOf(pedidoSelected.getId()));
                        break;
                    case R.id.txtTipoPrecio:
                        showPopupInfo(String.valueOf(pedidoSelected.getId()));
                        break;
                    default:
                       goToPedidoDetalle(true, pedidoSelected);
                }
            }
        };

        mRecyclerOrders.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // More pages are requested only after a full first page of 50. Shorter results
                // mean nothing is left to load.
                if (mPedidosList != null && mPedidosList.size() >= 50) {
                    if(mFilter == null) {
                        // Makes the wait frame transparent before a plain load-more, so the list
                        // stays visible while it loads.
                        mFrameWait.setBackgroundColor(getResources().getColor(R.color.transparent));
                        getPedidos(true, current_page);
                    } else {
                        pedidosFilter(mFilter, current_page);
                    }
                }
            }
        });
    }

    private void checkIfCanAdminOrder(Pedido pedido) {
        boolean isAdmin = false;
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        // Only a non-empty pedidos_admin of exactly "1" counts as admin. A missing permission
        // object means not admin.
        if(userPermission != null && !StringHelper.isEmpty(userPermission.getPedidos_admin())) {
            if (userPermission.getPedidos_admin().compareTo("1") == 0) {
                isAdmin = true;
            }
        }

        if(isAdmin) {
            // Admins skip the server check. Other users must first pass pedidoSemaforo before the
            // confirm or unconfirm step.
            changeAttrStatus(pedido, "confirmado", getString(R.string.order_confirm_title), getString(R.string.cancel_order_title),
                    getString(R.string.confirmar), getString(R.string.order_confirm_msg),
                    getString(R.string.cancel_confirm), getString(R.string.cancel_order_msg), pedido.getConfirmado());
        } else {
            pedidoSemaforo(pedido);
        }
    }


    public void changeAttrStatus(Pedido pedido, String att, String titleConfirm, String titleUnconfirm, String lblBtnConfirm,
                                 String msgConfirm, String lblBtnCancelConfirm, String msgCancelConfirm, int isAlreadyConfirm) {

        if (pedido != null) {

            // An order already confirmed gets a dialog whose action sends "0" for "confirmado". An
            // unconfirmed order is sent to showDetails with the confirm action.
            if (isAlreadyConfirm == 1) {
                int colorOkBtn = getResources().getColor(R.color.colorPrimary);
                int colorCloseBtnn = getResources().getColor(R.color.state_reject);

                DialogHelper.createConfirmationMessage(this, titleUnconfirm, msgCancelConfirm, lblBtnCancelConfirm, getString(R.string.volver),
                        view -> updateEntrega(att, "0", pedido), colorCloseBtnn, colorOkBtn);

            } else {
                showDetails(pedido, "KEY_ACTION_CONFIRM_ORDER");
            }
        }
    }

    public void updateEntrega(String att, String value, Pedido pedido) {
        showProgress();

        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), pedido, att, value, new SMResponse<UpdatePedidoResponse>() {

            @Override
            public void onSuccess(UpdatePedidoResponse response, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {

                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        // The change counts as applied only if the server reports "1" for either
                        // confirmed or unconfirmed. The local order is then patched and the
                        // adapter redrawn.
                        if ((response.getPedido_confirmado() != null && response.getPedido_confirmado().compareToIgnoreCase("1") == 0)
                                || (response.getPedido_desconfirmado() != null && response.getPedido_desconfirmado().compareToIgnoreCase("1") == 0)) {
                            updateAttOrder(att, value, pedido);
                            mAdapter.notifyDataSetChanged();

                        } else {
                            if (!StringHelper.isEmpty(response.getError())) {
                                // unescapeHtml4 turns HTML entities in the server message into
                                // plain characters before display.
                                DialogHelper.showOkMessage(PedidosActivity.this, StringEscapeUtils.unescapeHtml4(response.getError()));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PedidosActivity.this, view -> updateEntrega(att, value, pedido));

                });
            }
        });
    }


    public void pedidoSemaforo(Pedido pedido) {
        showProgress();
        OrderController.getInstance().onPedidoSemaforo(UserController.getInstance().getUser(), String.valueOf(pedido.getId()), new SMResponse<PedidoSemaforoResponse>() {
            @Override
            public void onSuccess(PedidoSemaforoResponse response, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        // A puede_confirmar value other than 1 sends the user to the read-only
                        // path through goToPedidoDetalle.
                        if (response.getPuede_confirmar() == 1) {
                            // An already confirmed order may always go on, to the unconfirm
                            // dialog. An unconfirmed one may go on only when semaforo_productos
                            // equals one of the two values compared here.
                            boolean canConfirm =
                                    (
                                            pedido.getConfirmado() == 0
                                                    && !StringHelper.isEmpty(response.getSemaforo_productos())
                                                    && (response.getSemaforo_productos().compareTo("#090") == 0 || response.getSemaforo_productos().compareTo("#039") == 0)
                                    ) || pedido.getConfirmado() == 1;

                            if (canConfirm) {
                                changeAttrStatus(pedido, "confirmado", getString(R.string.order_confirm_title),
                                        getString(R.string.cancel_order_title), getString(R.string.confirmar),
                                        getString(R.string.order_confirm_msg),
                                        getString(R.string.cancel_confirm), getString(R.string.cancel_order_msg), pedido.getConfirmado());
                            } else {
                                showPopupNoConfirmable();

                            }
                        } else {
                            goToPedidoDetalle(true, pedido);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PedidosActivity.this, view -> pedidoSemaforo(pedido));
                });
            }
        });
    }

    public void pedidosFilter(Filter filter, int current_page) {

        showCustomProgress();
        // Uses the same 1-based 50-row paging as getPedidos. Page 2 gives offset 50.
        Integer offset = (current_page -1) * 50;
        OrderController.getInstance().onPedidosFilter(UserController.getInstance().getUser(), filter, offset, 50, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse response, int requestCode) {

                mStopUserInteractions = false;
                runOnUiThread(() -> {
                    mRefresh.setRefreshing(false);
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        if (response.getPedidos() != null && response.getPedidos().size() != 0) {
                            // A missing record_total stores 0, so showTotalItemsInfo then uses the
                            // number of rows shown.
                            if(response.getApi().getRecord_total() != null) {
                                mItemsCount = Integer.parseInt(response.getApi().getRecord_total());
                            } else {
                                mItemsCount = 0;
                            }

                            if (current_page == 1) {
                                showRecycler(response.getPedidos());
                            } else {
                                updateRecycler(response.getPedidos(), true);
                            }
                        }
                        else if (current_page == 1)
                            {
                                // With an empty first page, the alert bar stays visible so the
                                // user can still clear the filter that produced no results.
                                mRelativeSearchAlert.setVisibility(View.VISIBLE);
                                showNoOrders();
                            }
                    }
                    hideCustomProgress();

                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                runOnUiThread(() -> {
                   mStopUserInteractions = false;
                   mRefresh.setRefreshing(false);
                    hideProgress();
                    hideCustomProgress();
                    // The retry reuses the same Filter object and page.
                    DialogHelper.reintentar(PedidosActivity.this, view -> pedidosFilter(filter, current_page));
                });
            }
        });

    }

    private void updateAttOrder(String att, String value, Pedido pedido) {
        // Each attribute name updates one field. Names not listed here leave the order unchanged.
        // Integer.valueOf needs the value to be numeric text such as "0" or "1".
        if (att.compareTo("confirmado") == 0) {
            pedido.setPedido_confirmado(value);
        }
        if (att.compareTo("entregado") == 0) {
            pedido.setEntregado(Integer.valueOf(value));
        }
        if (att.compareTo("armado") == 0) {
            pedido.setArmado(Integer.valueOf(value));
        }
        if (att.compareTo("impreso") == 0) {
            pedido.setImpreso(Integer.valueOf(value));
        }
    }

    private void updateDeliveryIcon(Pedido pedido) {
        // Copies the four status flags from the given order onto the list entry with the same id,
        // then redraws.
        for (Pedido pedidoLoop : mPedidosList) {
            if (pedido.getId() == pedidoLoop.getId()) {
                mPedidosList.get(mPedidosList.indexOf(pedidoLoop)).setConfirmado(pedido.getConfirmado());
                mPedidosList.get(mPedidosList.indexOf(pedidoLoop)).setEntregado(pedido.getEntregado());
                mPedidosList.get(mPedidosList.indexOf(pedidoLoop)).setArmado(pedido.getArmado());
                mPedidosList.get(mPedidosList.indexOf(pedidoLoop)).setImpreso(pedido.getImpreso());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void showTotalItemsInfo(int totalItems) {
        // Example: a first page of 50 rows with a server total of 230 shows "Mostrando 50 de 230
        // Pedidos". With no total, it shows "50 de 50".
        if (mItemsCount <= 0) {
            mItemsCount = totalItems;
        }
        mTxtTotalInfo.setText("Mostrando " + totalItems + " de " + mItemsCount + " Pedidos");
    }

    private void updateRecycler(List<Pedido> pedidos, boolean isFiltered) {
        // The flag passed in is stored and also drives the alert bar. A plain load-more therefore
        // hides the bar.
        mIsFiltered = isFiltered;
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerOrders.setVisibility(View.VISIBLE);
        if(mPedidosList != null) {
            // New rows are appended to the same list the adapter was built with, then pushed to
            // the adapter through update().
            mPedidosList.addAll(pedidos);
            showTotalItemsInfo(mPedidosList.size());
            update();
        }

        if (!isFiltered) {
            mRelativeSearchAlert.setVisibility(View.GONE);
        } else {
            mRelativeSearchAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu. onPrepareOptionsMenu only reveals the filter item
        // if a menu already holds it.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem filter = menu.findItem(R.id.action_filter);
        if (filter != null) {
            filter.setVisible(true);
        }
        return true;
    }

    private void initializeFilters() {
        if (mVendedoresList != null && mVendedoresList.size() > 0) {
            Bundle bundle = new Bundle();

            // Stores the current search text as the client name so the filter screen can show it.
            if (!StringHelper.isEmpty(mEdtSearch.getText().toString().trim())) {
                StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
            }

            // The filter screen gets a copy of the seller list and the "ORDER" marker. Its result
            // comes back in onActivityResult under REQUEST_FILTER.
            bundle.putStringArrayList("KEY_SELLERS", new ArrayList<String>(mVendedoresList));
            bundle.putString("FILTER", "ORDER");
            IntentHelper.goToFilterWithParams(this, bundle, Constantes.REQUEST_FILTER);

        } else {
            DialogHelper.showTopToast(this, getString(R.string.error_sellers_list), AlertType.ErrorType.getValue());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter:
                initializeFilters();
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        // Every menu item is reported as handled, including the ones passed to the base class.
        return true;
    }

    /**
     * Acts on the adapter of the most recently shown list.
     */
    public void filter(String text, String tag) {
        mAdapter.filter(text, tag);
    }

    public void update() {
        if(mPedidosList != null && mAdapter != null)   mAdapter.update(mPedidosList);
    }

    private boolean isFilterEmpty(Filter filter) {
        return filter == null ||
                StringHelper.isEmpty(filter.getAnio()) &&
                StringHelper.isEmpty(filter.getCliente()) &&
                StringHelper.isEmpty(filter.getCuit()) &&
                StringHelper.isEmpty(filter.getFecha_desde()) &&
                StringHelper.isEmpty(filter.getFecha_hasta()) &&
                StringHelper.isEmpty(filter.getMes()) &&
                StringHelper.isEmpty(filter.getOrden()) &&
                filter.getMonto_desde().compareTo("0.00") == 0 &&
                filter.getMonto_hasta().compareTo("0.00") == 0 &&
                (StringHelper.isEmpty(filter.getVendedor()) || filter.getVendedor().toLowerCase().compareTo(getDefaultSeller().toLowerCase()) == 0) &&
                filter.getEstado().toUpperCase().compareTo("TODOS") == 0 &&
                filter.getTelas().compareTo("1") != 0 &&
                filter.getHerrajes().compareTo("1") != 0 &&
                filter.getVerticales().compareTo("1") != 0 &&
                filter.getMuestras().compareTo("1") != 0 &&
                filter.getDevolucion().compareTo("1") != 0 &&
                StringHelper.isEmpty(filter.getFecha_confirmado_desde()) &&
                StringHelper.isEmpty(filter.getFecha_entrega_desde());
    }

    /**
     * Fetches the order detail only to show its extra info anchored on the snackbar view. A server
     * error shows a toast and closes this screen.
     */
    private void showPopupInfo(String id) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), id, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    if (response != null) {

                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                        if (!StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showTopToast(PedidosActivity.this, response.getError(), AlertType.ErrorType.getValue());
                            finish();
                        } else {
                            if (response != null) {
                                showAdditionalInfo(response.getPedido(), mViewForSnackbar);
                            }

                        }
                    }

                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                PedidosActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PedidosActivity.this, view -> showPopupInfo(id));
                });
            }
        });
    }

    /**
     * Refreshes one order's semaforo after its detail screen returns. The order is changed in
     * place, so redrawing the adapter is enough to show it.
     */
    public void checkSemaforo(Pedido pedido, OrderAdapter adapter) {
        showProgress();
        OrderController.getInstance().onPedidoSemaforo(UserController.getInstance().getUser(), String.valueOf(pedido.getId()), new SMResponse<PedidoSemaforoResponse>() {
            @Override
            public void onSuccess(PedidoSemaforoResponse response, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        if (!StringHelper.isEmpty(response.getSemaforo())) {
                            pedido.setSemaforo(response.getSemaforo());

                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The adapter is redrawn even on failure, before the retry dialog, so the row
                    // shows its last known state.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    DialogHelper.reintentar(PedidosActivity.this, view -> checkSemaforo(pedido, adapter));
                });
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(data != null) {
            // The child screen may return the order under "ORDER" or under "NEW_ORDER".
            Pedido pedido = data.getParcelableExtra("ORDER");
            if (pedido == null) {
                pedido = data.getParcelableExtra("NEW_ORDER");
            }
            if (pedido != null && mPedidosList != null) {
                // Replaces the list entry that has the same id with the returned order. If
                // total_usd is empty, it takes precio_total_usd first. List.set does not change
                // the list's structure, so replacing while iterating is allowed.
                for (Pedido pedidoLoop : mPedidosList) {
                    if (pedidoLoop.getId() == pedido.getId()) {
                        if (StringHelper.isEmpty(pedido.getTotal_usd()) && !StringHelper.isEmpty(pedido.getPrecio_total_usd())) {
                            pedido.setTotal_usd(pedido.getPrecio_total_usd());
                        }

                        mPedidosList.set(mPedidosList.indexOf(pedidoLoop), pedido);
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                }
            }

            switch (requestCode) {
                case Constantes.REQUEST_PEDIDO_DETALLE:
                    if (resultCode == RESULT_OK) {
                        if (pedido != null) {
                            // The returned order is the object now stored in the list, so
                            // checkSemaforo's update shows up in that row.
                            checkSemaforo(pedido, mAdapter);
                        }
                    }
                    break;
                case Constantes.REQUEST_FILTER:
                    // Set before the result code is checked, so a cancelled filter screen still
                    // leaves the flag true.
                    mIsFiltered= true;
                    if (resultCode == RESULT_OK) {

                        this.mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");

                        if (mFilter != null) {
                            if (!isFilterEmpty(mFilter)) {
                                mIsFiltered = true;
                            } else {
                                mIsFiltered = false;
                            }

                            // A filter CUIT is shown as the client's name. Setting the text runs
                            // the watcher, which refreshes the adapter and the close icon. Without
                            // a CUIT, the box and the CUIT criterion are both cleared.
                            if (!StringHelper.isEmpty(mFilter.getCuit())) {
                                mEdtSearch.setText(getKeyByValue(mClientesMap, mFilter.getCuit()));

                            } else {
                                mSearchedCuit = null;
                                mEdtSearch.setText(Constantes.EMPTY);
                            }

                            // Every accepted filter restarts at page 1 through the filtered
                            // request, even when isFilterEmpty found it empty.
                            pedidosFilter(mFilter, 1);

                        }
                    }
                    break;
                case Constantes.REQUEST_ALTA_PEDIDO:
                    if (resultCode == RESULT_OK) {
                        if (pedido != null) {
                            // After a new order is saved, the list is reloaded and the user goes
                            // straight to adding products to that order.
                            reloadOrders();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("ORDER", pedido);
                            // Only non-admins get the confirmed flag in the bundle. Admins get no
                            // such key.
                            boolean isAdmin = UserController.getInstance().getUserPermission().getPedidos_admin().compareTo("1") == 0;
                            if (!isAdmin) {
                                boolean isConfirmed = pedido.getConfirmado() == 1;
                                bundle.putBoolean("KEY_IS_ORDER_CONFIRMED", isConfirmed);
                            }

                            IntentHelper.goToAltaProducto(this, bundle);
                        }
                    } else {
                        reloadOrders();
                    }
                    break;
                case Constantes.REQUEST_ALTA_PRODUCTO:
                    reloadOrders();
                    break;
            }
        } else {
            // With no result data at all, the list is reloaded whatever the request code.
            reloadOrders();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabNewOrder:
                // Opens the new-order screen. Its result is handled under REQUEST_ALTA_PEDIDO.
                IntentHelper.goToPedidoAltaWithResult(this, new Bundle());
                break;
            case R.id.imgClose:
                showPopupWait();
                // Clears every criterion and the stored filters before reloading. With mFilter
                // null, reloadOrders takes the plain getPedidos path for page 1.
                mSearchedCuit = null;
                mFechaDesde = null;
                mEstado = null;
                mFilter = null;
                mIsFiltered = false;
                mRelativeSearchAlert.setVisibility(View.GONE);
                removeFilters();
                // Clearing the text runs the watcher, which clears mSearchedCuit again and removes
                // the close icon.
                mEdtSearch.setText(Constantes.EMPTY);
                hideProgress();
                reloadOrders();
                break;
        }
        super.onClick(view);
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first. Only a second Back press leaves the screen.
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, after the base class resumes.
        setItemDefaultSelected(1);
    }
}
