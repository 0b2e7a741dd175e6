/*
 * Shows a paged list of delivery orders fetched through OrderController for the cuit and state
 * passed in the intent, with a search box, pull-to-refresh and endless scrolling. onResume loads
 * page 1; getEntregas hands a first page to showRecycler, which builds a new adapter, and appends
 * later pages to the shared mPedidosList. The adapter sits in a static field so the static filter
 * method can reach it, and search text, the one-shot intent filter and status updates all act
 * through it. Status changes (delivered, assembled, printed) go to the server and are copied into
 * the list only when the server reports the order as modified.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.OrderAdapter;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.EndlessScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntregasActivity extends BaseActivity {

    private RecyclerView mRecyclerDeliveries;
    private RecyclerView mRecyclerResumen;
    private RelativeLayout mRelativeNoOrders;
    private List<Pedido> mPedidosList;
    private List<String> mVendedoresList;
    /**
     * Static because the static filter() reaches the adapter through it. It is null until the
     * first non-empty response reaches showRecycler and again once this screen is destroyed.
     */
    private static OrderAdapter mAdapter;
    private SwipeRefreshLayout mRefresh;
    private TextView mTxtTotalInfo;
    /**
     * Total record count reported by the server, shown as the "of N" part of showTotalItemsInfo.
     */
    private int mItemsCount;
    private CustomEditText mEdtSearch;
    private String mScreenTitle;
    private String mCuit;
    private String mEstado;
    /**
     * Page size sent to the server as a string; it matches the step of 50 used for the offset in
     * getEntregas and the 50-row threshold in onLoadMore.
     */
    private String mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entregas);

        mRecyclerDeliveries = (RecyclerView) findViewById(R.id.recyclerDeliveries);
        mRecyclerResumen = findViewById(R.id.recyclerResumen);
        mRelativeNoOrders = (RelativeLayout) findViewById(R.id.relativeNoOrders);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mViewForSnackbar = findViewById(R.id.relativeSearchContainer);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mVendedoresList = new ArrayList<>();
        mVendedoresList.add("TODOS");
        // Fixed page size; getEntregas always requests this many rows.
        mCount = "50";

        // When a login is required, setup stops here, so the intent extras are not read and no
        // listeners or drawer are set up.
        if (shouldLogin()) return;

        mCuit = getIntent().getStringExtra("KEY_CUIT");
        mEstado = getIntent().getStringExtra("KEY_ESTADO");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        if (!StringHelper.isEmpty(mScreenTitle)) {
            this.setTitle(mScreenTitle);
        }
        setupNavigationDrawer();
        initialize();
    }

    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        // Typing filters the current adapter by the full text and toggles the clear icon;
        // afterTextChanged then redraws the list through update.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s.toString());
                }
                enableClearSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        });

        // Clearing the text here fires the text watcher above, which resets the adapter filter and
        // removes the clear icon.
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    mEdtSearch.setText(Constantes.EMPTY);
                    break;
                default:
                    break;
            }
        });

        // Pull-to-refresh reloads from page 1, so any appended pages are replaced by a fresh first
        // page; mStopUserInteractions is cleared again in both callbacks of getEntregas.
        mRefresh.setOnRefreshListener(() -> {
            mStopUserInteractions = true;
            getEntregas(1);
            mTxtTotalInfo.setVisibility(View.GONE);
        });
    }

    /**
     * Runs after every first page is shown, but the extra is removed after use, so the
     * delivery-type filter is applied once and not again on later reloads.
     */
    private void checkIfFilterIsNeeded() {
        String filterDeliveryType = getIntent().getStringExtra("FILTER_DELIVERY_TYPE");

        if (!StringHelper.isEmpty(filterDeliveryType)) {
            filter("TODOS", filterDeliveryType);
            getIntent().removeExtra("FILTER_DELIVERY_TYPE");
        }
    }

    private void setVendedoresList(List<Pedido> pedidos) {
        Map<String, String> sellersMap = new HashMap<>();
        for (Pedido pedido : pedidos) {
            if (!StringHelper.isEmpty(pedido.getVendedor_nombre())) {
                sellersMap.put(pedido.getVendedor_nombre().toUpperCase(), pedido.getVendedor_nombre().toUpperCase());
            }
        }
        for (String vendedor : sellersMap.values()) {
            if (!mVendedoresList.contains(vendedor)) {
                mVendedoresList.add(vendedor);
            }
        }
    }

    /**
     * Shows the close icon at the right only while the search box holds text; the drawable click
     * listener in initialize reacts to that right-side target.
     */
    public void enableClearSearch() {
        boolean textIsPresent = mEdtSearch.getText().toString().length() > 0 ? true : false;
        if (textIsPresent) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Page is 1-based and turned into a row offset: page 1 gives offset 0 and page 3 gives
     * (3-1)*50 = 100. A null response is ignored apart from hiding the progress indicators.
     */
    private void getEntregas(int page) {

        showProgress();

        Integer pageNumber = (page - 1) * 50;

        OrderController.getInstance().onGetEntregas(UserController.getInstance().getUser(), mCuit,
                mEstado, String.valueOf(pageNumber), mCount, new SMResponse<PedidosResponse>() {
                    @Override
                    public void onSuccess(PedidosResponse response, int responseCode) {

                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);

                            // A server error leads to re-login. A non-empty page updates the
                            // total, replacing the list on page 1 or appending otherwise. An empty
                            // page 1 shows the no-orders view, and an empty later page leaves the
                            // list as it is.
                            if (response != null) {

                                if (checkErrors(response.getError())) {

                                    reLogin();

                                } else if (response.getPedidos() != null && response.getPedidos().size() != 0) {
                                    // record_total arrives as a string and is parsed here; a value
                                    // that is not a number throws NumberFormatException on the UI
                                    // thread.
                                    mItemsCount = Integer.parseInt(response.getApi().getRecord_total());
                                    if (page == 1) {
                                        showRecycler(response.getPedidos());
                                    } else {
                                        // Later pages are appended to the rows already shown.
                                        mPedidosList.addAll(response.getPedidos());
                                        mAdapter.update(mPedidosList);
                                        showTotalItemsInfo(mPedidosList.size());
                                    }
                                } else if (page == 1) {
                                    showNoOrders();
                                }
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {

                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);

                            // The retry dialog repeats the same page, so a failed page 3 is
                            // requested again at offset 100.
                            DialogHelper.reintentar(EntregasActivity.this, view -> {
                                getEntregas(page);
                            });
                        });


                    }
                });
    }

    /**
     * Marks one order as delivered or not by sending the "entregado" attribute with the given
     * confirm value. The local copy changes only when the server reports pedido_modificado == 1,
     * so a failed or refused update leaves the list as it was.
     */
    public void updateEntrega(String confirm, Pedido pedido) {
        showProgress();
        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), pedido,
                "entregado", confirm, new SMResponse<UpdatePedidoResponse>() {
                    @Override
                    public void onSuccess(UpdatePedidoResponse response, int responseCode) {

                        runOnUiThread(() -> {
                            hideProgress();
                            if (response != null) {

                                if (checkErrors(response.getError())) {

                                    reLogin();
                                } else if (response.getPedido_modificado() == 1) {
                                    // confirm is parsed with Integer.valueOf, so it must be a
                                    // numeric string such as "0" or "1".
                                    pedido.setEntregado(Integer.valueOf(confirm));
                                    mPedidosList.set(mPedidosList.indexOf(pedido), pedido);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {

                        runOnUiThread(() -> {
                            hideProgress();

                            DialogHelper.reintentar(EntregasActivity.this, view -> {
                                updateEntrega(confirm, pedido);
                            });
                        });


                    }
                });
    }

    /**
     * Builds text of the form "<showing> 50 <of> 120 <orders>" from string resources, using the
     * rows currently loaded and the server total.
     */
    public void showTotalItemsInfo(int itemsShown) {

        mTxtTotalInfo.setText(getString(R.string.showing) + itemsShown +
                getString(R.string.of) + mItemsCount + " " + getString(R.string.item_pedidos));

    }

    public void showNoOrders() {
        mRelativeNoOrders.setVisibility(View.VISIBLE);
        mRecyclerDeliveries.setVisibility(View.GONE);
        showTotalItemsInfo(0);
    }

    public void showOrders() {
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerDeliveries.setVisibility(View.VISIBLE);
    }

    /**
     * Each call makes a new layout manager, adapter and scroll listener, so scroll-based paging
     * restarts from the listener's own page count.
     */
    private void showRecycler(List<Pedido> pedidos) {
        // The list and adapter are replaced by the first page just received; later pages are
        // appended by getEntregas.
        mPedidosList = pedidos;
        setVendedoresList(pedidos);
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerDeliveries.setVisibility(View.VISIBLE);
        mRecyclerDeliveries.setHasFixedSize(true);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerDeliveries.setLayoutManager(manager);
        mAdapter = new OrderAdapter(this.mPedidosList, this);
        mRecyclerDeliveries.setAdapter(mAdapter);
        showTotalItemsInfo(mPedidosList.size());

        mAdapter.mCallBack = (pedido, view) -> {};

        mRecyclerDeliveries.setOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page) {
                // More pages are only requested once the list holds at least one full page of 50
                // rows; a shorter first page means there is nothing more to load.
                if (mPedidosList != null && mPedidosList.size() >= 50) {
                    mFrameWait.setBackgroundColor(getResources().getColor(R.color.transparent));
                    getEntregas(page);
                }
            }
        });

        checkIfFilterIsNeeded();
    }

    /**
     * statusChanged == 1 means the attribute is currently set: the dialog then uses the alternate
     * title and text, a "volver" action and the reject colour, and confirming sends "0". Otherwise
     * confirming sends "1". The title is also passed as the dialog's third argument.
     */
    private void changeAttrStatus(Pedido pedido, String attr, String messageTitle, String message, String
            messageTitleIfAttrChanged, String messageIfAttrChanged, int statusChanged) {

        if (pedido != null) {

            String stringAction = getString(R.string.cancelar);
            int buttonColor = getResources().getColor(R.color.dollar_quote);
            int actionColor = getResources().getColor(R.color.colorPrimary);

            if (statusChanged == 1) {
                stringAction = getString(R.string.volver);
                buttonColor = getResources().getColor(R.color.state_reject);
                messageTitle = messageTitleIfAttrChanged;
                message = messageIfAttrChanged;
            }

            DialogHelper.createConfirmationMessage(this, messageTitle, message, messageTitle, stringAction, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String statusToUpdate = statusChanged == 1 ? "0" : "1";
                    updateEntrega(attr, statusToUpdate, pedido);
                }
            }, buttonColor, actionColor);
        }

    }

    /**
     * General form of the update for any attribute name; on a confirmed change it updates the
     * given order object and then copies its flags into the matching list rows.
     */
    public void updateEntrega(String attr, String confirm, Pedido pedido) {
        showProgress();

        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), pedido,
                attr, confirm, new SMResponse<UpdatePedidoResponse>() {
                    @Override
                    public void onSuccess(UpdatePedidoResponse response, int responseCode) {

                        runOnUiThread(() -> {
                            hideProgress();
                            if (response != null) {

                                if (checkErrors(response.getError())) {

                                    reLogin();
                                } else if (response.getPedido_modificado() == 1) {
                                    updateAttOrder(attr, confirm, pedido);
                                    updateDeliveryIcon(pedido);
                                }
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {

                        runOnUiThread(() -> {
                            hideProgress();

                            DialogHelper.reintentar(EntregasActivity.this, view -> {
                                updateEntrega(attr, confirm, pedido);
                            });
                        });


                    }
                });
    }

    /**
     * Only "entregado", "armado" and "impreso" are handled, matched exactly and case-sensitively;
     * any other attribute name leaves the order unchanged.
     */
    private void updateAttOrder(String attr, String updatedStatus, Pedido pedido) {

        if (attr.compareTo("entregado") == 0) {
            pedido.setEntregado(Integer.valueOf(updatedStatus));
        }

        if (attr.compareTo("armado") == 0) {
            pedido.setArmado(Integer.valueOf(updatedStatus));
        }

        if (attr.compareTo("impreso") == 0) {
            pedido.setImpreso(Integer.valueOf(updatedStatus));
        }
    }

    /**
     * Copies all three flags from the updated order into each list row with the same id,
     * refreshing the adapter for each match.
     */
    private void updateDeliveryIcon(Pedido pedido) {
        for (Pedido ped : mPedidosList) {
            if (pedido.getId() == ped.getId()) {
                mPedidosList.get(mPedidosList.indexOf(ped)).setEntregado(pedido.getEntregado());
                mPedidosList.get(mPedidosList.indexOf(ped)).setArmado(pedido.getArmado());
                mPedidosList.get(mPedidosList.indexOf(ped)).setImpreso(pedido.getImpreso());
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_filter);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (mVendedoresList != null && mVendedoresList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("KEY_SELLERS", new ArrayList<>(mVendedoresList));
                    bundle.putString("FILTER", "DELIVERY");
                } else {
                    // A top toast with the error style is shown instead.
                    DialogHelper.showTopToast(this, getString(R.string.no_sellers), AlertType.ErrorType.getValue());
                }
                break;

            default:
                // Other items fall through to the base activity; the method returns true either
                // way.
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    /**
     * Does nothing while no adapter is set: before showRecycler, or after this screen is
     * destroyed.
     */
    public static void filter(String vendedor, String estado) {
        if (mAdapter != null) mAdapter.filter(vendedor, estado);
    }

    /**
     * Redraws every row of the current adapter; called after each search-text change.
     */
    public void update() {

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Every return to this screen reloads page 1 and the summary, so rows appended through
     * scrolling are replaced by a new first page.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Selects entry 2 in the navigation drawer set up in onCreate.
        setItemDefaultSelected(2);
        getEntregasResumen(false, mRecyclerResumen, this);
        getEntregas(1);
    }

    @Override
    protected void onDestroy() {
        // Only the adapter this screen installed is cleared, so a newer instance of the screen
        // that has already set its own adapter keeps it.
        if (mAdapter != null && mRecyclerDeliveries.getAdapter() == mAdapter) {
            mAdapter = null;
        }
        super.onDestroy();
    }

}
