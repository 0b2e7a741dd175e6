/*
 * Shows the user's clients in a list that can be narrowed by two active/inactive checkboxes, a
 * seller spinner, a status spinner and a name search box with suggestions. Clients first come from
 * the launch intent or from OrderController. Later loads go through getClientes, which sends the
 * current FilterCliente to OrderController.onGetClientes. The unfiltered result is kept in
 * mClientesAll, and showTypeClients derives the displayed mClientes from it using the checkboxes.
 * Spinner listeners only reload after onUserInteraction has set userIsInteracting, so selections
 * made in code do not start a fetch. Results from the filter, new-client and client-detail screens
 * come back through onActivityResult.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClientsAdapter;
import com.norlezo.ventas.api.response.ClientesResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.FilterCliente;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientesActivity extends BaseActivity implements View.OnClickListener {
    private CustomEditText mEdtSearch;
    private ImageView mImgClose;
    private RelativeLayout mRelativeAlert;
    private TextView mTxtTotalInfo;
    /**
     * Size of mClientes as text, set each time showRecycler runs and used as the second number of
     * the total line.
     */
    private String mItemsCount;
    private RelativeLayout mRelativeNoClients;
    private RecyclerView mRecyclerClients;
    /**
     * mClientesAll holds every client from the last load or launch, before the checkboxes are
     * applied; mClientes is the list the recycler shows, rebuilt from mClientesAll by
     * showTypeClients.
     */
    private List<Cliente> mClientes, mClientesAll;
    private ClientsAdapter mAdapter;
    private List<String> mClientesString;
    private ArrayAdapter<String> mClienteAdapter;
    /**
     * Cuit of the last searchByCuit call; it is sent to the filter screen as KEY_CUIT and cleared
     * by the left drawable of the search box.
     */
    private String mSearchedValue;
    private List<String> mClientesVendedor;
    /**
     * Maps a client's getNombre_busquedas text to its cuit; searchByName resolves typed or picked
     * names through it.
     */
    private Map<String, String> mClientesMap;
    private String mClientsFlag;
    private FloatingActionButton mFabNewClient;
    private CheckBox mchkOnlyInactiveClients;
    private CheckBox mchkOnlyActiveClients;
    private String mDefaultSeller;
    private Spinner mSpnVendedores, mSpnClientStatus;
    private List<String> mVendedoresLst;
    private ArrayAdapter<String> mVendedorAdapter;
    private HashMap<String, String> mVendedoresMap;
    /**
     * Stays false until onUserInteraction runs; the spinner listeners ignore selections while it
     * is false, and onActivityResult resets it before selecting a seller in code.
     */
    private boolean userIsInteracting;
    /**
     * Criteria sent by getClientes; null means no filter. Listeners create it on demand, the
     * filter screen replaces it and the close icon sets it back to null.
     */
    private FilterCliente mFilterCliente;
    private SwipeRefreshLayout mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);
        setupNavigationDrawer();
        mRecyclerClients = findViewById(R.id.recyclerClientes);
        mRelativeNoClients = findViewById(R.id.relativeNoClients);
        mEdtSearch = findViewById(R.id.edtSearch);
        mViewForSnackbar = findViewById(R.id.relativeClientes);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mFabNewClient = findViewById(R.id.fabNewClient);
        mRelativeAlert = findViewById(R.id.relative_search_alert);
        mchkOnlyInactiveClients = findViewById(R.id.chkOnlyInactiveClients);
        mchkOnlyActiveClients = findViewById(R.id.chkOnlyActiveClients);
        mImgClose = findViewById(R.id.imgClose);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mSpnClientStatus = findViewById(R.id.spnClientStatus);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mFrameWait = findViewById(R.id.frame_wait);

        // Listeners are attached before the login check, so they are set even when onCreate
        // returns early below.
        mImgClose.setOnClickListener(this);
        mFabNewClient.setOnClickListener(this);
        if (mchkOnlyActiveClients != null) mchkOnlyActiveClients.setOnClickListener(this);
        if (mchkOnlyInactiveClients != null) mchkOnlyInactiveClients.setOnClickListener(this);

        // When a login is needed, initialize, loading and the permission check are all skipped.
        if (shouldLogin()) return;
        initialize();

        // Both lists start from the same KEY_CLIENTS extra.
        mClientes = getIntent().getParcelableArrayListExtra("KEY_CLIENTS");
        mClientesAll = getIntent().getParcelableArrayListExtra("KEY_CLIENTS");
        mClientsFlag = getIntent().getStringExtra("KEY_CLIENTS_FLAG");

        // && binds tighter than ||, so the list branch is taken for a non-empty extra list or for
        // any non-empty flag.
        if (mClientes != null && mClientes.size() != 0 || !StringHelper.isEmpty(mClientsFlag)
        ) {
            if (!StringHelper.isEmpty(mClientsFlag) &&
                    mClientsFlag.compareTo("KEY_CLIENTS_FLAG_BIG_SIZE") == 0) {
                // With the big-size flag both lists are separate copies of the controller's list,
                // so rebuilding mClientes leaves mClientesAll and the controller list unchanged.
                mClientes = new ArrayList<>(OrderController.getInstance().getmClientes());
                mClientesAll = new ArrayList<>(OrderController.getInstance().getmClientes());
            }
            showClientsBySelectedType();
        } else {
            showNoClients();
        }
        // A null argument makes builtAutoCompleteField fall back to the controller's client list
        // for suggestions.
        builtAutoCompleteField(null);
        removeFilterCliente();
        checkUserPermission();

    }

    private void checkUserPermission() {
        // The new-client button is made visible only when getClientes_admin() is exactly "1";
        // otherwise it keeps its layout visibility.
        if (UserController.getInstance().getUserPermission().getClientes_admin().compareTo("1") == 0)
            mFabNewClient.setVisibility(View.VISIBLE);
    }

    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        // Pull-to-refresh sets mStopUserInteractions, which both getClientes callbacks clear
        // again.
        mRefresh.setOnRefreshListener(() -> {
            mStopUserInteractions = true;
            reloadClients();
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change updates the drawables, so the clear icon appears only while
                // there is text.
                setClearSearchByName();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                // The right drawable opens the filter screen with the current search values and
                // checkbox states; its answer arrives under REQUEST_FILTER_CLIENTE in
                // onActivityResult.
                case RIGHT:
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_CUIT", mSearchedValue);
                    bundle.putString("KEY_CLIENT_NAME", mEdtSearch.getText().toString().trim());
                    bundle.putBoolean("KEY_CLIENT_TYPE_ACTIVE", mchkOnlyActiveClients.isChecked());
                    bundle.putBoolean("KEY_CLIENT_TYPE_INACTIVE", mchkOnlyInactiveClients.isChecked());
                    IntentHelper.goToFilterClientWithParams(ClientesActivity.this, bundle, Constantes.REQUEST_FILTER_CLIENTE);
                    break;
                // The left drawable clears the text, the searched cuit, the stored name and the
                // filter's name, then reloads with the remaining criteria.
                case LEFT:
                    mEdtSearch.setText(Constantes.EMPTY);
                    mSearchedValue = null;
                    StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
                    if (mFilterCliente != null) mFilterCliente.setClienteNombre(null);
                    getClientes();
                    break;
                default:
                    break;
            }
        });

        mEdtSearch.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            // Enter on key-down searches the typed text and consumes the key; any other key
            // returns false so the field still handles it.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (mEdtSearch != null && mEdtSearch.getText() != null)
                    searchByName(mEdtSearch.getText().toString());
                return true;
            }
            return false;
        });

        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            // Choosing a suggestion searches by the chosen name.
            if (item instanceof String)
                searchByName((String) item);
        });

        mEdtSearch.setOnEditorActionListener((v, actionId, event) -> {

            // For editor action id 6 the filter gets the trimmed text and the usuario of the
            // selected seller from mVendedoresMap, which buildVendedorSpinner fills; then the
            // drop-down and keyboard close and the list reloads.
            if (actionId == 6) {
                if (mFilterCliente == null) mFilterCliente = new FilterCliente();
                mFilterCliente.setClienteNombre(mEdtSearch.getText().toString().trim());
                String seller = mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString());
                mFilterCliente.setVendedor(seller);
                mEdtSearch.dismissDropDown();
                ResourcesHelper.hideKeyboard(ClientesActivity.this);
                getClientes();
                return true;
            }
            return false;
        });

        // Each spinner is built only when the layout contains it.
        if (mSpnVendedores != null) buildVendedorSpinner();

        if (mSpnClientStatus != null) buildClientStatusSpinner();
    }

    private void buildVendedorSpinner() {

        User user = UserController.getInstance().getUser();
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        ConfigResponse configResponse = UserController.getInstance().getConfig();

        if (userPermission != null && configResponse != null) {
            mVendedoresLst = new ArrayList<>();
            mVendedoresMap = new HashMap<>();
            mVendedoresLst.add("TODOS");
            mVendedoresMap.put("TODOS", "todos");
            mDefaultSeller = "TODOS";
            // Sellers with a null or empty name are skipped. A seller whose usuario equals the
            // user's usuario ignoring case becomes the default, for example usuario "ABC" matching
            // user "abc". A repeated name adds a second list entry, while its map entry keeps the
            // last usuario.
            for (Vendedor value : configResponse.getVendedores()) {

                if (value != null && !StringHelper.isEmpty(value.getNombre())) {
                    if (user != null && !StringHelper.isEmpty(value.getUsuario()) && !StringHelper.isEmpty(user.usuario) && value.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0) {
                        mDefaultSeller = value.getNombre();
                    }
                    mVendedoresMap.put(value.getNombre(), value.getUsuario());
                    mVendedoresLst.add(value.getNombre());
                }
            }
            mVendedorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mVendedoresLst);
            mSpnVendedores.setAdapter(mVendedorAdapter);

            if (!StringHelper.isEmpty(mDefaultSeller))
                setSelectionSprinnerFilter(mSpnVendedores, mVendedoresLst, mDefaultSeller);

            mSpnVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (userIsInteracting) {
                        showProgress();
                        String value = (String) adapterView.getItemAtPosition(i);
                        StorageHelper.getInstance().putPreferences("KEY_SELLER_FILTERED", value);
                        String seller = mVendedoresMap.get(value);
                        if (mFilterCliente == null) mFilterCliente = new FilterCliente();
                        if (!StringHelper.isEmpty(mEdtSearch.getText().toString()))
                            mFilterCliente.setClienteNombre(mEdtSearch.getText().toString().trim());
                        mFilterCliente.setVendedor(seller);
                        getClientes();
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private void buildClientStatusSpinner() {

        // Entries come from the tipo_cliente_inactivo array; the selected text is later stored in
        // the filter with setInactivo.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_cliente_inactivo, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnClientStatus.setAdapter(adapter);
        mSpnClientStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same userIsInteracting gate as the seller spinner, so the adapter's
                // initial selection does not reload the list.
                if (userIsInteracting) {
                    showProgress();
                    if (mFilterCliente == null) mFilterCliente = new FilterCliente();
                    if (!StringHelper.isEmpty(mEdtSearch.getText().toString()))
                        mFilterCliente.setClienteNombre(mEdtSearch.getText().toString().trim());
                    mFilterCliente.setInactivo(mSpnClientStatus.getSelectedItem().toString());
                    getClientes();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void reloadClients() {
        // Clears the shown list and hides the total before fetching; mClientesAll is kept until a
        // response replaces it.
        mClientes = null;
        mTxtTotalInfo.setVisibility(View.GONE);
        getClientes();
    }

    public void setClearSearchByName() {
        boolean hasText = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;
        // The close icon takes the left slot only while there is text, and the filter icon always
        // stays on the right; the drawable click listener relies on this layout.
        if (hasText)
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
        else
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
    }

    private void searchByName(String name) {
        // Null, empty and text that StringHelper.isLong accepts are ignored. Otherwise the name
        // must map to a cuit of exactly 11 characters; a missing or shorter cuit, such as "123",
        // shows a warning toast instead.
        if (name != null && !StringHelper.isEmpty(name) && !StringHelper.isLong(name)) {
            String cuit = mClientesMap.get(name);
            if (StringHelper.isEmpty(cuit) || cuit.length() != 11)
                DialogHelper.showTopToast(ClientesActivity.this, getString(R.string.not_client), AlertType.WarningType.getValue());
            else
                searchByCuit(cuit);
        }
    }

    private void builtAutoCompleteField(List<Cliente> clientes) {
        // The name map is rebuilt on every call, but mClientesVendedor is a field that is not
        // reset here, so seller names from an earlier call are merged again when the controller
        // has none now.
        mClientesMap = new HashMap<>();

        // A null or empty argument falls back to the controller's full client list.
        if (clientes == null || clientes.size() == 0)
            clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            mClientesString = new ArrayList<>();
            for (Cliente cliente : clientes) {
                // Only clients with a non-empty nombre and cuit are added, keyed by
                // getNombre_busquedas; an equal key later overwrites the earlier cuit.
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    mClientesString.add(cliente.getNombre_busquedas());
                }
            }
            if (mClientesString != null && mClientesString.size() > 0) {
                mClienteAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.simple_spinner_item, mClientesString);
                // Threshold 1 shows suggestions from the first typed character; getClientes lowers
                // it to 0.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(mClienteAdapter);
            }
        }

        List<Cliente> clientesBySeller = OrderController.getInstance().getmClientesBySeller();

        if (clientesBySeller != null && clientesBySeller.size() > 0) {
            mClientesVendedor = new ArrayList<>();
            for (Cliente cliente : clientesBySeller) {
                // The seller's clients are added to the map as well, so their names also resolve
                // in searchByName.
                mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                mClientesVendedor.add(cliente.getNombre_busquedas());
            }
        }

        if (mClientesVendedor != null) {
            if (mClientesString == null) mClientesString = new ArrayList<>();

            // Merges the seller's names into the suggestion list, skipping any name already
            // present ignoring case, for example "ACME" when "acme" is present.
            for (String value : mClientesVendedor) {
                boolean exist = false;
                for (String clienteName : this.mClientesString) {
                    int result = value.compareToIgnoreCase(clienteName);
                    if (result == 0) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    this.mClientesString.add(value);
                }
            }
        }
    }

    private void searchByCuit(String cuit) {
        // Records the cuit so the filter screen receives it as KEY_CUIT, then opens the client
        // detail.
        mSearchedValue = cuit;
        showClientDetailByCuit(cuit);
    }


    public void showNoClients() {
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setVisibility(View.GONE);
        // Resets the total line to 0 shown, alongside the empty-state view.
        showTotalItemsInfo(0);
        hideProgress();
    }

    public void getClientes() {
        showProgress();
        mEdtSearch.setThreshold(0);
        // The user counts as a seller only when its vendedor field is 1.
        boolean isVendedor = UserController.getInstance().getUser().vendedor == 1;

        // When the filter carries a cuit, its name criterion is dropped before the request.
        if (mFilterCliente != null && !StringHelper.isEmpty(mFilterCliente.getCuit()))
            mFilterCliente.setClienteNombre(null);

        // The request carries the user, the seller flag, the raw search text and the filter; both
        // callbacks post their work to the UI thread.
        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), isVendedor, mEdtSearch.getText().toString(), mFilterCliente, new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse response, int responseCode) {
                runOnUiThread(() -> {
                    // On a reported error the screen logs in again and returns before the progress
                    // and refresh state are reset.
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // The filter alert shows when checkIfFilterWasApplied finds a criterion, or
                    // when the filter's seller name differs from mDefaultSeller ignoring case;
                    // otherwise it is hidden.
                    if (mFilterCliente != null && checkIfFilterWasApplied(mFilterCliente)) {
                        mRelativeAlert.setVisibility(View.VISIBLE);
                    } else if (mFilterCliente != null && !StringHelper.isEmpty(mFilterCliente.getVendedor()) && getVendedorNombre(mFilterCliente.getVendedor()).compareToIgnoreCase(mDefaultSeller) != 0) {
                        mRelativeAlert.setVisibility(View.VISIBLE);
                    } else {
                        mRelativeAlert.setVisibility(View.GONE);
                    }

                    // A non-empty answer replaces mClientesAll and the checkboxes are applied
                    // again; an empty answer clears mClientesAll and shows the empty state.
                    if (response != null && response.getClientes() != null && response.getClientes().size() > 0) {
                        mClientesAll = new ArrayList<>(response.getClientes());
                        showClientsBySelectedType();
                    } else {
                        mClientesAll = new ArrayList<>();
                        showNoClients();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    mStopUserInteractions = false;
                });
            }
        });
    }

    private void showRecycler() {

        // Both numbers of the total come from mClientes, so after this call the line reads
        // "Mostrando N de N".
        mItemsCount = String.valueOf(mClientes.size());
        mRelativeNoClients.setVisibility(View.GONE);

        mRecyclerClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setHasFixedSize(true);

        showTotalItemsInfo(mClientes.size());

        // A new layout manager and adapter are created on each call, so the recycler always
        // reflects the current mClientes.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerClients.setLayoutManager(mLayoutManager);

        mAdapter = new ClientsAdapter(mClientes, this);

        mRecyclerClients.setAdapter(mAdapter);

        mAdapter.mCallBack = (Cliente cliente, View view) -> {
            switch (view.getId()) {
                case R.id.txtIconMenu:
                    // The menu icon opens the client's orders only when the trimmed cuit has
                    // exactly 11 characters; any other view opens the detail by the untrimmed
                    // cuit.
                    if (cliente != null && !StringHelper.isEmpty(cliente.getCuit()) && cliente.getCuit().trim().length() == 11)
                        goToPedidosCliente(cliente.getCuit().trim());
                    break;
                default:
                    if (cliente != null && !StringHelper.isEmpty(cliente.getCuit())) showClientDetailByCuit(cliente.getCuit());
                    break;
            }
        };

        hideProgress();
    }

    private void goToPedidosCliente(String cuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    public void showTotalItemsInfo(int cant) {
        // The second number is whatever showRecycler last stored, so showTotalItemsInfo(0) after
        // showing 12 clients reads "Mostrando 0 de 12 Pedidos".
        mTxtTotalInfo.setText("Mostrando " + cant + " de " + mItemsCount + " Pedidos");
    }

    private void showClientsBySelectedType() {
        boolean checkActive = mchkOnlyActiveClients.isChecked();
        boolean checkInactive = mchkOnlyInactiveClients.isChecked();
        // Exactly one checked box picks the active or inactive title; both checked or neither
        // picks the all-clients title.
        if (checkActive && !checkInactive)
            showTypeClients(getString(R.string.clients_active_type));
        else if (checkInactive && !checkActive)
            showTypeClients(getString(R.string.clients_inactive_type));
        else
            showTypeClients(getString(R.string.clients_all_type));
    }

    private void showTypeClients(String value) {
        boolean activo = mchkOnlyActiveClients.isChecked();
        boolean inactivo = mchkOnlyInactiveClients.isChecked();
        setTitle(value);
        int activoInt = activo ? 1 : 0;
        mClientes = new ArrayList<>();
        // Both or neither checked copies every client, null entries included. Only active maps to
        // activoInt 1 and keeps clients whose getActivo() is 1; only inactive maps to 0 and keeps
        // those with 0, dropping null entries.
        if (activo && inactivo || !activo && !inactivo) {
            mClientes.addAll(mClientesAll);
        } else {
            for (Cliente cliente : mClientesAll) {
                if (cliente != null && cliente.getActivo() == activoInt)
                    mClientes.add(cliente);
            }
        }
        if (mClientes != null && mClientes.size() != 0)
            showRecycler();
        else
            showNoClients();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkOnlyInactiveClients:
                // Unchecking the only checked box checks it again, so at least one box always
                // stays checked.
                if (!mchkOnlyInactiveClients.isChecked() && !mchkOnlyActiveClients.isChecked()) {
                    mchkOnlyInactiveClients.setChecked(true);
                }
                showClientsBySelectedType();
                break;
            case R.id.chkOnlyActiveClients:
                if (!mchkOnlyActiveClients.isChecked() && !mchkOnlyInactiveClients.isChecked()) {
                    mchkOnlyActiveClients.setChecked(true);
                }
                showClientsBySelectedType();
                break;
            case R.id.fabNewClient:
                Bundle b = new Bundle();
                IntentHelper.goToClienteAltaWithResult(this, b);
                break;
            case R.id.imgClose:
                // Closing the alert clears the text and the filter and moves the seller spinner
                // back to the default, without calling getClientes here; if the selection changes,
                // the seller listener runs with userIsInteracting already true and reloads.
                mRelativeAlert.setVisibility(View.GONE);
                removeFilterCliente();
                mEdtSearch.setText(Constantes.EMPTY);
                mFilterCliente = null;
                if (!StringHelper.isEmpty(mDefaultSeller))
                    setSelectionSprinnerFilter(mSpnVendedores, mVendedoresLst, mDefaultSeller);
                else
                    mSpnVendedores.setSelection(0);
                break;
            default:
                break;
        }
        // BaseActivity's onClick runs after the switch for every clicked view.
        super.onClick(v);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Set on the first interaction; only onActivityResult sets it back to false.
        userIsInteracting = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(5);
    }

    private boolean checkIfFilterWasApplied(FilterCliente filterCliente) {

        // True when any criterion is set: a status other than "Clientes Activos", a name, a cuit,
        // a seller with getChangeSeller() of 1, or soloHerrajes or soloTelas equal to "1". The
        // status is read from mFilterCliente, the other criteria from the argument.
        if (!StringHelper.isEmpty(mFilterCliente.getClienteEstado()) && mFilterCliente.getClienteEstado().compareTo("Clientes Activos") != 0 ||
                !StringHelper.isEmpty(filterCliente.getClienteNombre())
                || !StringHelper.isEmpty(filterCliente.getCuit())
                || !StringHelper.isEmpty(filterCliente.getVendedor()) && filterCliente.getChangeSeller() == 1
                || !StringHelper.isEmpty(filterCliente.getSoloHerrajes()) && filterCliente.getSoloHerrajes().compareTo("1") == 0
                || !StringHelper.isEmpty(filterCliente.getSoloTelas()) && filterCliente.getSoloTelas().compareTo("1") == 0

        ) return true;
        else
            return false;


    }

    private void setClientStatus(String value) {
        switch (value) {
            case "Clientes Activos":
                mchkOnlyActiveClients.setChecked(true);
                mchkOnlyInactiveClients.setChecked(false);
                break;
            case "Clientes Inactivos":
                mchkOnlyActiveClients.setChecked(false);
                mchkOnlyInactiveClients.setChecked(true);
                break;
            case "Todos los Clientes":
                mchkOnlyActiveClients.setChecked(true);
                mchkOnlyInactiveClients.setChecked(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Progress is hidden for every returning screen, whatever the result.
        hideProgress();

        if (requestCode == Constantes.REQUEST_ALTA_CLIENTE) {
            if (resultCode == RESULT_OK) {
                Cliente clienteNuevo = data.getParcelableExtra("KEY_CLIENTE_NUEVO");
                if (clienteNuevo != null && !StringHelper.isEmpty(clienteNuevo.getNombre_busquedas()) && !StringHelper.isEmpty(clienteNuevo.getCuit())) {
                    // The new client is added to the unfiltered list, then the suggestion map
                    // is rebuilt from that list so the name can be searched at once.
                    if (mClientesAll == null) mClientesAll = new ArrayList<>();
                    mClientesAll.add(clienteNuevo);
                    builtAutoCompleteField(mClientesAll);
                    showClientsBySelectedType();
                }
            }
        } else if (requestCode == Constantes.REQUEST_CLIENTE_DETALLE) {
            if (resultCode == RESULT_OK) {
                // The detail screen returns the client under the same KEY_CLIENTE_NUEVO key; a
                // missing razon_social falls back to nombre.
                Cliente cliente = data.getParcelableExtra("KEY_CLIENTE_NUEVO");
                if (cliente != null && cliente.getRazon_social() == null) {
                    cliente.setRazon_social(cliente.getNombre());
                }
                if (cliente != null && mClientes != null && !StringHelper.isEmpty(cliente.getRazon_social())) {
                    // Each shown client with the same cuit is replaced in both lists.
                    // cuenta_corriente "0" becomes "NO" and any other value "SI". set only
                    // replaces an element in place, so the loop can keep iterating.
                    for (Cliente existing : mClientes) {
                        if (existing.getCuit().compareTo(cliente.getCuit()) == 0) {
                            cliente.setCuenta_corriente(cliente.getCuenta_corriente().compareTo("0") == 0 ? "NO" : "SI");
                            mClientes.set(mClientes.indexOf(existing), cliente);
                            if (mClientesAll != null && mClientesAll.indexOf(existing) >= 0) mClientesAll.set(mClientesAll.indexOf(existing), cliente);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == Constantes.REQUEST_FILTER_CLIENTE) {
            if (resultCode == RESULT_OK) {
                FilterCliente filter = data.getParcelableExtra("KEY_FILTER_RESULT");
                // A filter with a cuit opens that client's detail and leaves the list as it is.
                if (!StringHelper.isEmpty(filter.getCuit())) {
                    searchByCuit(filter.getCuit());
                } else {
                    // Otherwise status, filter and text are applied, userIsInteracting is cleared
                    // so selecting the seller in code does not start a second fetch, getKeyByValue
                    // turns the usuario back into the display name, and a single getClientes loads
                    // the list.
                    setClientStatus(filter.getClienteEstado());
                    mFilterCliente = filter;
                    mEdtSearch.setText(filter.getClienteNombre());
                    userIsInteracting = false;
                    setSelectionSprinnerFilter(mSpnVendedores, mVendedoresLst, getKeyByValue(mVendedoresMap, filter.getVendedor()));
                    mEdtSearch.setThreshold(0);
                    getClientes();
                }

            }
        }
    }
}
