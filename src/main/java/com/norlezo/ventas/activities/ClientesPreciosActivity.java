/*
 * Shows the list of clients with special prices and lets the user search it by client name, CUIT
 * or order number. The list comes from the intent extras at start, or from PaymentController when
 * the user refreshes or applies a filter. showRecycler and showNoClientPrices switch between the
 * list and the empty view. Typed text filters the adapter as it changes, while Enter, a picked
 * suggestion or an incoming KEY_CUIT go through checkIfSearchingIfNeeded, which can fetch one
 * client's prices and open that client's screen. A seller picked on the filter screen stays in
 * mSeller until a full-list request succeeds.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClientsPricesAdapter;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.ClientesPreciosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientesPrecios;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientesPreciosActivity extends BaseActivity {

    private RecyclerView mRecyclerClients;
    /**
     * Master list of rows; showRecycler hands the adapter a copy, so adapter filtering never
     * shrinks this list.
     */
    private List<ClientesPrecios> mClientPrices;
    /**
     * Count shown by showTotalItemsInfo; callers set it before calling.
     */
    private int mItemsCount;
    private RelativeLayout mRelativeNoClients;
    private ClientsPricesAdapter mAdapter;
    private TextView mTxtTotalInfo, mTxtSpecialPricesSuspended;
    /**
     * mSeller is sent with the full-list request; mSearchedCuit holds the last 11-digit CUIT
     * searched.
     */
    private String mSeller, mSearchedCuit;
    private CustomEditText mEdtSearch;
    private SwipeRefreshLayout mRefresh;
    private  boolean isFirst;
    /**
     * Maps each client's search name to its CUIT, so a picked suggestion or typed name can be
     * turned into a CUIT search.
     */
    private Map<String, String> mClientesMap;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_precios);
        mRecyclerClients = (RecyclerView) findViewById(R.id.recyclerClientes);
        mRelativeNoClients = (RelativeLayout) findViewById(R.id.relativeNoClients);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mTxtSpecialPricesSuspended = (TextView) findViewById(R.id.txtSpecialPricesSuspended);
        mViewForSnackbar = findViewById(R.id.relativeClientes);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);


        // Returning here skips the drawer, the listeners and the data setup when a login is
        // required.
        if (shouldLogin()) {
            return;
        }

        setupNavigationDrawer();

        initialize();

        removeFilterClientePrecios();


        // Both extras may be absent; with no list the empty view is shown.
        mClientPrices = getIntent().getParcelableArrayListExtra("KEY_CLIENTS_PRICES");
        mSearchedCuit = getIntent().getStringExtra("KEY_CUIT");

        if (mClientPrices != null && mClientPrices.size() != 0) {

            showRecycler();

        } else {
            showNoClientPrices();

        }

        // A CUIT passed by the caller is searched at once, so an 11-digit value opens that
        // client's prices straight away.
        checkIfSearchingIfNeeded(mSearchedCuit);

    }

    private void initialize() {

        builtAutoCompleteField();

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        mRefresh.setOnRefreshListener(() -> {

            // The spinner is stopped at once because getClientsPrices shows its own wait view.
            getClientsPrices();
            mRefresh.setRefreshing(false);

        });


        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // mAdapter stays null until showRecycler has run, so text typed before then only
                // updates the icons.
                if(mAdapter != null) {
                    mAdapter.getFilter().filter(s);
                }

                setClearSearch();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}
        });

        // The right icon opens the filter screen with the current text as the client name; its
        // result comes back in onActivityResult under REQUEST_FILTER_CLIENTE_PRECIOS.
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mSearchedCuit = null;
                    mEdtSearch.setText(Constantes.EMPTY);
                case RIGHT:
                    Bundle mBundle = new Bundle();
                    mBundle.putString("KEY_CLIENT_NAME", mEdtSearch.getText().toString());
                    IntentHelper.goToFilterClientPricesWithParams(this, mBundle, Constantes.REQUEST_FILTER_CLIENTE_PRECIOS);
                    break;
                default:
                    break;
            }
        });

        mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down Enter starts a search, and it is consumed; returning false lets
            // every other key reach the field.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

                if(mEdtSearch != null && mEdtSearch.getText() != null) {
                    checkIfSearchingIfNeeded(mEdtSearch.getText().toString());
                }

                return true;
            }
            return false;
        });

        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {

                Object item = parent.getItemAtPosition(position);

                // Suggestions are search names, so the trimmed name is resolved to a CUIT through
                // mClientesMap.
                if (item instanceof String) {

                    Log.e("ERROR", "Item seleccionado");
                    String codigoCliente = ((String) item).trim();
                    checkIfSearchingIfNeeded(codigoCliente);

                }

        });


        if(isSpecialPriceSuspended()) {
            mTxtSpecialPricesSuspended.setVisibility(View.VISIBLE);
        }

        checkIfShouldFilter();

    }

    private void checkIfShouldFilter() {

        // Users with neither administration nor superuser rights get the field without its icons.
        if(!hasPermissions()) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

    }

    private void builtAutoCompleteField() {

        // The map is rebuilt on each call, so names from an earlier client list do not linger.
        mClientesMap = new HashMap<>();

        List<Cliente> mClientes = OrderController.getInstance().getmClientes();

        if (mClientes != null && mClientes.size() > 0) {

            List<String> mClientesArray = new ArrayList<>();

            for (Cliente cliente : mClientes) {

                // A client needs a name and a CUIT to be offered. Two clients with the same search
                // name both appear as suggestions, but the map keeps only the CUIT of the later
                // one.
                if(cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {

                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    mClientesArray.add(cliente.getNombre_busquedas());

                }

            }

            if(mClientesArray.size() > 0) {

                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter(getBaseContext(), R.layout.simple_spinner_item, mClientesArray);
                // Suggestions start after one typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);

            }

        }

    }

    private boolean hasPermissions() {

        UserPermission userPermission = UserController.getInstance().getUserPermission();
        // Either flag must equal "1"; an empty flag or any other value denies.
        return (!StringHelper.isEmpty(userPermission.getAdministracion()) && userPermission.getAdministracion().compareTo("1") == 0) || (!StringHelper.isEmpty(userPermission.getSuperuser()) && userPermission.getSuperuser().compareTo("1") == 0);

    }

    public void setClearSearch() {

        // True when the field has text; then the close icon is added on the left beside the filter
        // icon.
        boolean mEmpty = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;

        if(mEmpty) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0,
                    R.drawable.ic_filter, 0);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_filter, 0);

        }


    }

    /**
     * The parameter shadows the field of the same name; the field is only updated when an 11-digit
     * CUIT is found. Null, empty and numeric values of any other length do nothing.
     */
    private void checkIfSearchingIfNeeded(String mSearchedCuit) {

        if(mSearchedCuit != null && !StringHelper.isEmpty(mSearchedCuit)) {

            // 11 digits are taken as a CUIT, 6 digits as an order number
            if(StringHelper.isLong(mSearchedCuit.trim())) {

                if(mSearchedCuit.trim().length() == 11) {

                    this.mSearchedCuit  = mSearchedCuit.trim();
                     getClientPrices(mSearchedCuit.trim());
                } else if(mSearchedCuit.trim().length() == 6) {

                    // For example " 123456 " trims to six digits and opens order 123456.
                    Pedido mPedido = new Pedido(Long.parseLong(mSearchedCuit.trim()));
                    showDetails(mPedido, null);

                }

            } else {

                // Non-numeric text is taken as a search name. If the map holds it, the call
                // repeats with the CUIT, which then takes the numeric path; otherwise a warning
                // toast is shown.
                String cuit = mClientesMap.get(mSearchedCuit.trim());


                if(!StringHelper.isEmpty(cuit)) {
                    checkIfSearchingIfNeeded(cuit);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
                }

            }

        }


    }

    /**
     * Loads the full client-price list for the current user, filtered by mSeller when it is set.
     * Callbacks switch to the UI thread before touching views.
     */
    public void getClientsPrices() {

        showProgress();

        PaymentController.getInstance().onClientesPrecios(UserController.getInstance().getUser(), mSeller, new SMResponse<ClientesPreciosResponse>() {
            @Override
            public void onSuccess(ClientesPreciosResponse response, int mId) {

                runOnUiThread(() -> {

                    hideProgress();
                    mRefresh.setRefreshing(false);

                    // A response carrying an error sends the user to log in again and leaves the
                    // current list untouched.
                    if(response != null && checkErrors(response.getError())) {

                        reLogin();
                        return;
                    }

                    // Clearing the seller means the next refresh loads the list without that
                    // filter.
                    mSeller = null;
                    mClientPrices = new ArrayList<>(response.getClientes());

                    if (mClientPrices.size() > 0) {
                        showRecycler();
                    } else {
                        showNoClientPrices();
                    }

                });

            }

            @Override
            public void onFailure(IOException e, int mId) {

                runOnUiThread(() -> {

                    hideProgress();
                    mRefresh.setRefreshing(false);
                    // The retry dialog repeats the same request, and mSeller is still set because
                    // only a successful load clears it.
                    DialogHelper.reintentar(ClientesPreciosActivity.this, v -> getClientsPrices());
                });
            }
        });

    }


    /**
     * Fetches one client's prices by CUIT and, when a price list arrives, opens that client's
     * screen with the list, the client, its CUIT and its seller.
     */
    private void getClientPrices(String mCuit) {

        showProgress();

        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), mCuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int mId) {

                // The error check runs on the callback's thread, before the switch to the UI
                // thread.
                if(response != null && checkErrors(response.getError())) {

                    runOnUiThread(() -> hideProgress());
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {

                    hideProgress();
                    if(response != null) {

                        // Without a price list, the wait view is hidden and no screen opens.
                        if(response.getCliente_precios() != null) {

                            // Clearing the search text also clears the adapter filter through the
                            // text watcher.
                            mEdtSearch.setText(Constantes.EMPTY);
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(response.getCliente_precios()));
                            mBundle.putParcelable("KEY_CLIENTE",response.getCliente());
                            mBundle.putString("KEY_CUIT", response.getCliente().getCuit());
                            mBundle.putString("KEY_VENDEDOR", response.getCliente().getVendedor());
                            IntentHelper.goToClientePrecios(ClientesPreciosActivity.this, mBundle);
                            hideProgress();
                        }

                    }


                });

            }

            @Override
            public void onFailure(IOException e, int mId) {

                runOnUiThread(() -> {

                    hideProgress();
                    // The retry repeats the request with the same CUIT.
                    DialogHelper.reintentar(ClientesPreciosActivity.this, v -> getClientPrices(mCuit));

                }); }
        });

    }

    public void showNoClientPrices() {
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setVisibility(View.GONE);
        mItemsCount = 0;
        showTotalItemsInfo(0);
        hideProgress();
    }

    private void showRecycler() {

        // The adapter filters its own copy, while the row objects stay shared, so changes made to
        // them in onActivityResult show up after notifyDataSetChanged.
        List<ClientesPrecios> mAux = new ArrayList<>(mClientPrices);
        mItemsCount = mAux.size();
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoClients.setVisibility(View.GONE);
        mRecyclerClients.setVisibility(View.VISIBLE);
        showTotalItemsInfo(mClientPrices.size());
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerClients.setLayoutManager(gaggeredGridLayoutManager);
        mAdapter = new ClientsPricesAdapter(mAux,ClientesPreciosActivity.this);
        mRecyclerClients.setAdapter(mAdapter);

        // Tapping a row fetches that client's prices by its CUIT.
        mAdapter.mCallBack = (mClientesPrecios, view) -> {
            getClientPrices(mClientesPrecios.getCuit());
        };

        hideProgress();
    }



    public void showTotalItemsInfo(int items) {
        // The text uses mItemsCount rather than the argument.
        mTxtTotalInfo.setText("Mostrando " + mItemsCount + " clientes");
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so data is only read when the result is OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case Constantes.REQUEST_FILTER_CLIENTE_PRECIOS:
                Filter mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");

                if (mFilter != null) {

                    // Setting the text fires the text watcher, which filters the shown rows by
                    // that name.
                    mEdtSearch.setText(mFilter.getClienteNombre());

                    // An empty seller keeps whatever mSeller already held.
                    if (!StringHelper.isEmpty(mFilter.getVendedor())) {
                        mSeller = mFilter.getVendedor();
                    }

                    // A CUIT in the filter opens that single client; otherwise the whole list is
                    // reloaded, using mSeller.
                    if(!StringHelper.isEmpty(mFilter.getCuit())) {
                        getClientPrices(mFilter.getCuit());
                    } else {
                        getClientsPrices();
                    }

                }
                break;
            case Constantes.REQUEST_CLENTE_PRECIOS:
                // Only the size of the returned price list is used.
                List<?> mClient = data.getParcelableArrayListExtra("KEY_CLIENT_PRICE");
                String mCuit = data.getStringExtra("KEY_CUIT");

                if (!StringHelper.isEmpty(mCuit) && mClient != null && mClientPrices != null) {
                    for (ClientesPrecios mClientesPrecios : mClientPrices) {
                        // The row with a matching CUIT gets the returned count as its price count;
                        // for example 3 returned prices become "3", and the adapter is refreshed.
                        if (!StringHelper.isEmpty(mClientesPrecios.getCuit()) && mClientesPrecios.getCuit().compareTo(mCuit) == 0) {
                            mClientesPrecios.setPrecios(String.valueOf(mClient.size()));
                            mClientPrices.set(mClientPrices.indexOf(mClientesPrecios), mClientesPrecios);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(1);
        isFirst = true;
    }


}
