/*
 * Shows a list of Remito entries and lets the user narrow it by search or by a filter screen.
 * onCreate binds the views and either shows a list passed in the intent or fetches the full list
 * through OrderController. After that, initialize wires the search field: numeric typing of 3 or
 * more characters (after a one-second pause) or a client chosen from the autocomplete builds a
 * Filter, which searchRemitos sends to PaymentController. Results from the filter screen and from
 * the detail screens arrive in onActivityResult. The shown list (mRemitos), its adapter and the
 * active Filter (mFilter) are shared by all these paths, and every network callback touches the
 * views only through runOnUiThread.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.RemitosAdapter;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemitosActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list currently backing the adapter. A full fetch or a non-empty search result replaces
     * it, and an empty search result leaves it as it was. Remitos returned from a detail screen
     * are swapped into it in place. The left clear icon shows this list again without refetching
     * whenever it is non-null.
     */
    private List<Remito> mRemitos;
    /**
     * A new adapter is created on every showRecycler call, so this always points at the adapter
     * for the latest list.
     */
    private RemitosAdapter mAdapter;
    private RecyclerView mRecyclerRemitos;
    private RelativeLayout mRelativeRemits;
    private RelativeLayout mRelativeNoRemits;
    private SwipeRefreshLayout mRefresh;
    private CustomEditText mEdtSearch;
    /**
     * Null until a search or the filter screen sets it, and null again after either clear action.
     * Its fields carry over between searches: a CUIT search sets cuit and clears pedido_id, but a
     * shorter number sets pedido_id and leaves any earlier cuit in place.
     */
    private Filter mFilter;
    /**
     * Maps each client's nombre_busquedas to its cuit and is filled by builtAutoCompleteField. If
     * two clients share a nombre_busquedas, the later cuit wins in the map while the name appears
     * twice in the suggestion list.
     */
    private Map<String, String> mClientesMap;
    /**
     * Kept in a field so onActivityResult can detach it while it writes the client name into the
     * field, then reattach it.
     */
    private TextWatcher mWatcher;

    //Handler & Runnable para esperar a que termine de escribir antes de la búsqueda numérica
    private long mLastTextEdit = 0;
    /**
     * Used both as the post delay of the check and, minus 500, as the quiet time the check
     * requires since the last edit.
     */
    private long mDelay = 1000;
    /**
     * Created while the activity is constructed on the main thread, so the posted check runs on
     * the UI thread and can read mEdtSearch directly.
     */
    private Handler mHandler = new Handler();
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // Each numeric edit replaces the pending check with a new one. A check searches only
            // if more than mDelay - 500 ms (500 ms) have passed since the last edit.
            // For example, an edit at 10000 ms posts a check for 11000 ms, which passes because
            // 11000 > 10500. The text is read when the check runs, not when it was posted.
            if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
            }
        }
    };
    /**
     * Together with mRemito, a non-empty value makes checkIfShouldRedirect open the detail screen
     * as soon as the activity starts.
     */
    private String mFrom;

    private FloatingActionButton mFabNew;
    private TextView mTxtTotalInfo;

    private String mItemsCount;
    private boolean mIsFiltered;
    private RelativeLayout mRelativeSearchAlert;
    private ImageView mImgClose;

    private Remito mRemito; //Remito recibido por intent junto con el origen CamScanner
    private boolean isGetRemitosAllComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_remitos);

        setTitle(R.string.item_remitos);

        mRelativeRemits = (RelativeLayout) findViewById(R.id.relativeRemits);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mRelativeSearchAlert = (RelativeLayout) findViewById(R.id.relative_search_alert);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerRemitos = (RecyclerView) findViewById(R.id.recyclerRemitos);
        mRelativeNoRemits = (RelativeLayout) findViewById(R.id.relativeNoRemits);
        mFabNew = (FloatingActionButton) findViewById(R.id.fabNew);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mFrameWait = findViewById(R.id.frame_wait);

        // When the caller passes a list here, no full fetch is made on start.
        mRemitos = getIntent().getParcelableArrayListExtra("KEY_REMITOS");
        mFrom = getIntent().getStringExtra("KEY_CAM_SCANNER_FROM");
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mFabNew.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

        if (mRemitos != null) {
            showRecycler(mRemitos);
        } else {
            getRemitosAll();
        }

        setupNavigationDrawer();
        // This runs after getRemitosAll has only started its request. The list arrives later
        // through runOnUiThread, so the listeners are in place before it is shown.
        initialize();
    }

    /**
     * Rebuilds the layout manager, the adapter and the item click callback on every call, then
     * hides the empty view, the keyboard and the progress indicator.
     */
    private void showRecycler(List<Remito> remitos) {

        // Si hay filtros aplicados muestro el aviso de búsqueda, sino GONE
        if (mFilter != null && checkIfFilterWasApplied(mFilter)) {
            setVisibilityIfExist(mRelativeSearchAlert, View.VISIBLE);
        } else {
            setVisibilityIfExist(mRelativeSearchAlert, View.GONE);
        }

        mRelativeNoRemits.setVisibility(View.GONE);
        mRecyclerRemitos.setVisibility(View.VISIBLE);

        this.mItemsCount = String.valueOf(remitos.size());

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerRemitos.setHasFixedSize(true);

        // refresh total items
        showTotalItemsInfo(remitos.size());

        // use a single-column staggered grid layout manager
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerRemitos.setLayoutManager(manager);

        mAdapter = new RemitosAdapter(remitos, this);
        mRecyclerRemitos.setAdapter(mAdapter);

        // The tapped remito and its pedido id go to the detail screen. Any remito it sends back
        // with RESULT_OK is merged into the list in onActivityResult.
        mAdapter.mCallBack = (remito, view) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_REMITO", remito);
            bundle.putString("KEY_PEDIDO_ID", remito.getPedido());

            //Borro Pedido de Cache
            StorageHelper.getInstance().remove("KEY_PEDIDO_DETALLE");

            IntentHelper.goToRemitoDetailsWithResult(this, bundle);
        };

        ResourcesHelper.hideKeyboard(this);
        hideProgress();
    }

    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        // Pull-to-refresh always fetches the full list but keeps mFilter. If that filter had
        // values, showRecycler keeps the search alert visible.
        mRefresh.setOnRefreshListener(() -> {
            getRemitosAll();
        });

        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
        mWatcher = getWatcher();
        mEdtSearch.addTextChangedListener(mWatcher);
        // LEFT is the close icon and RIGHT the filter icon placed by showHideSearch. On tablets no
        // right icon is drawn.
        mEdtSearch.setDrawableClickListener(position -> {
            switch (position) {
                case LEFT:
                    mIsFiltered = false;
                    mEdtSearch.setText(Constantes.EMPTY);
                    mFilter = null;
                    if (mRemitos != null) {
                        showRecycler(mRemitos);
                    } else {
                        getRemitosAll();
                    }
                    mRelativeSearchAlert.setVisibility(View.GONE);

                    //Borro los recibos que tenia previamente en cache del BuscarRecibos
                    removeFilterRecibos();

                    break;
                case RIGHT:
                    IntentHelper.goToFilterRemitosWithParams(this, null, Constantes.REQUEST_FILTER_REMITO);
                    break;
                default:
                    break;
            }
        });

        //Agrego los onItemClickListener al autoComplete
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                String cuit = mClientesMap.get(item);
                //Guardo el nombre y cuit seleccionado en las preferencias para posteriores gets.
                if (!StringHelper.isEmpty(cuit)) {
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", (String) item);
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", cuit);
                }

                checkIfSearchingIfNeeded(cuit);
            }
        });

        // Runs once, so the suggestions reflect the clients cached in OrderController at startup.
        builtAutoCompleteField();

        //Borro los recibos que tenia previamente en cache del BuscarRecibos
        removeFilterRecibos();

        checkIfShouldShowAddButton();

        // Runs last, so the list and listeners are set up before the detail screen opens over this
        // one.
        checkIfShouldRedirect();
    }

    private void checkIfShouldRedirect() {
        // Both the source extra and the remito are required, and the whole intent extras bundle is
        // forwarded unchanged.
        if (!StringHelper.isEmpty(mFrom) && mRemito != null) {
            IntentHelper.goToRemitoDetailsWithResult(this, getIntent().getExtras());
        }
    }

    private void checkIfShouldShowAddButton() {
        // When the check fails, the button keeps whatever visibility the layout gives it.
        if (isAdminOrSellerOrder(null)) {
            mFabNew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the unfiltered list for the current user. A null response or null list only hides the
     * progress, leaving the previous list on screen. A failure offers a retry dialog that repeats
     * this same call.
     */
    private void getRemitosAll() {
        showProgress();

        int vendedor = UserController.getInstance().getUser().vendedor;
        OrderController.getInstance().onRemitosAll(UserController.getInstance().getUser(), new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse remitosResponse, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (remitosResponse == null || remitosResponse.getRemitos() == null) {
                        return;
                    }

                    // The fetched list is stored in mRemitos and shown. The clear icon and
                    // returned-remito updates work on mRemitos.
                    mRemitos = remitosResponse.getRemitos();
                    showRecycler(mRemitos);
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                RemitosActivity.this.runOnUiThread(() -> {
                    hideProgress();

                    // Retrying re-enters getRemitosAll, which shows the progress indicator again.
                    DialogHelper.reintentar(RemitosActivity.this, view -> {
                        getRemitosAll();
                    });
                });
            }
        });
    }

    private TextWatcher getWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //only trigger the search for numeric text
                if (StringHelper.isLong(s.toString())) {
                    if (s.length() >= 3) { //Comienza a buscar después de los 3 dígitos ingresados.
                        mLastTextEdit = System.currentTimeMillis();
                        // Cancelling the pending check first leaves at most one check queued, tied
                        // to the latest edit.
                        mHandler.removeCallbacks(input_finish_checker);
                        mHandler.postDelayed(input_finish_checker, mDelay);
                    }
                }

                // Runs for every change, numeric or not, so the close icon tracks whether the
                // field has text.
                showHideSearch(mEdtSearch);
            }
        };
    }

    /**
     * Sets the icons from the device type and whether the field has text. Phone with text: close
     * on the left, filter on the right. Phone with empty text: filter only. Tablet with text:
     * close only. Tablet with empty text: no icons.
     */
    public void showHideSearch(CustomEditText editText) {
        if (editText != null) {

            boolean showIcon;
            if (editText != null && editText.getText().toString().length() > 0) {
                showIcon = true;
            } else {
                showIcon = false;
            }

            if (showIcon) {
                editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    // On phones this second call replaces the one just above it, adding the filter
                    // icon on the right.
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
                }
            } else {
                //Remove the X and set the Filter Icon
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Turns a digit string into a search: exactly 11 digits are treated as a CUIT, any other
     * length as a pedido id. For example, "20123456789" sets cuit and clears pedido_id, while
     * "4521" sets pedido_id and stores it in preferences. Non-numeric input only shows a warning
     * toast, and null or empty input returns before any Filter is created.
     */
    private void checkIfSearchingIfNeeded(String cuit) {
        if (cuit == null || StringHelper.isEmpty(cuit)) {
            return;
        }

        if (mFilter == null) {
            mFilter = new Filter();
        }

        if (StringHelper.isLong(cuit.trim())) {
            mIsFiltered = true;

            //CUIT tiene 11 caracteres
            if (cuit.trim().length() == 11) {
                mFilter.setCuit(cuit);
                mFilter.setPedido_id(null);
            } else {
                mFilter.setPedido_id(cuit);
                StorageHelper.getInstance().putPreferences("KEY_RECEIPT_NUMBER_FILTERED", cuit);
            }

            // The same mFilter instance is sent every time, so fields set by the filter screen
            // stay part of the query.
            searchRemitos(mFilter);
        } else {
            //Non-numeric text: show warning toast
            DialogHelper.showTopToast(this,
                    getString(R.string.not_client), AlertType.WarningType.getValue());
        }
    }

    private void searchRemitos(final Filter filter) {
        showProgress();

        // On success, a server error triggers reLogin and nothing else. A non-empty list replaces
        // mRemitos and is shown. An empty list shows a zero count, the search alert and the empty
        // view, while mRemitos is kept. A null response only hides the progress.
        PaymentController.getInstance().onGetRemitosFilter(UserController.getInstance().getUser(), filter, new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse remitosResponse, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (remitosResponse != null) {

                        //Check Errors
                        if (checkErrors(remitosResponse.getError())) {
                            reLogin();
                            return;
                        }

                        if (remitosResponse.getRemitos() != null && remitosResponse.getRemitos().size() != 0) {
                            mRemitos = remitosResponse.getRemitos();
                            showRecycler(mRemitos);

                        } else {
                            //lista vacia
                            showTotalItemsInfo(0);
                            mRelativeSearchAlert.setVisibility(View.VISIBLE);

                            showNoRemitos();
                        }

                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                RemitosActivity.this.runOnUiThread(() -> {
                    hideProgress();

                    // The retry dialog resends the same Filter object that the failed call used.
                    DialogHelper.reintentar(RemitosActivity.this, view -> {
                        searchRemitos(filter);
                    });
                });
            }
        });
    }

    /**
     * The list view is hidden rather than emptied, so the adapter still holds the earlier items.
     */
    private void showNoRemitos() {
        setVisibilityIfExist(mRelativeNoRemits, View.VISIBLE);
        setVisibilityIfExist(mRecyclerRemitos, View.GONE);
    }

    public void showTotalItemsInfo(int items_count) {
        mTxtTotalInfo.setText("Mostrando " + items_count + " recibos");
    }

    /**
     * Treats "0.00" amounts and the "ARS" currency as default values. For example, monto_desde
     * "0.00" with moneda "ARS" and nothing else gives false, while monto_hasta "100.00" gives
     * true. The comparison is on strings, so "0.0" or "0" counts as applied. fecha_hasta and
     * pedido_id are not checked.
     */
    private boolean checkIfFilterWasApplied(Filter f) {
        boolean result = false;

        if (!StringHelper.isEmpty(f.getNumero())
                || !StringHelper.isEmpty(f.getClienteNombre())
                || (!StringHelper.isEmpty(f.getMonto_hasta()) && f.getMonto_hasta().compareTo("0.00") != 0)
                || (!StringHelper.isEmpty(f.getMonto_desde()) && f.getMonto_desde().compareTo("0.00") != 0)
                || !StringHelper.isEmpty(f.getFecha_desde())
                || !StringHelper.isEmpty(f.getCuit())
                || (!StringHelper.isEmpty(f.getMoneda()) && f.getMoneda().compareTo("ARS") != 0)) {
            result = true;
        }

        return result;
    }

    /**
     * Arma el listado del AutoComplete a partir del listado local de clientes,
     * usando el nombre_busquedas y guardando su cuit asociado.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();

        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> clientesList = new ArrayList<>();
            for (Cliente cliente : clientes) {
                // The filter tests getNombre, but the map key and the suggestion text both come
                // from getNombre_busquedas.
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre())
                        && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    clientesList.add(cliente.getNombre_busquedas());
                }
            }

            if (clientesList.size() > 0) {
                //Setear el adaptador del AutoComplete!
                FilterWithSpaceAdapter filterArrayAdapter = new FilterWithSpaceAdapter<>(getBaseContext(),
                        R.layout.simple_spinner_item, clientesList);

                // A threshold of 1 shows suggestions from the first typed character. The adapter
                // is only attached when at least one client qualifies.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(filterArrayAdapter);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //Filtrar Remitos
        if (requestCode == Constantes.REQUEST_FILTER_REMITO && resultCode == RESULT_OK) {
            // A result without this extra leaves mFilter null, and nothing else happens.
            mFilter = intent.getParcelableExtra("KEY_FILTER_RESULT");
            if (mFilter != null) {
                // The watcher is detached so that writing the name programmatically cannot
                // schedule a numeric search.
                mEdtSearch.removeTextChangedListener(mWatcher);

                if (!StringHelper.isEmpty(mFilter.getClienteNombre())) {
                    mEdtSearch.setText(mFilter.getClienteNombre());
                }
                // When the filter carries only a numero, the field keeps its current text.
                if (StringHelper.isEmpty(mFilter.getClienteNombre()) && StringHelper.isEmpty(mFilter.getNumero()))
                    mEdtSearch.setText(Constantes.EMPTY);

                mEdtSearch.addTextChangedListener(mWatcher);
                showHideSearch(mEdtSearch);

                // Runs whenever a filter came back, even one with every field empty.
                searchRemitos(mFilter);
            }
        }

        //Remito devuelto: actualizo el listado
        if ((requestCode == Constantes.REQUEST_PEDIDO_DETALLE || requestCode == Constantes.REQUEST_REMITO_DETALLE) && resultCode == RESULT_OK) {
            Remito remito = intent.getParcelableExtra("KEY_REMITO");
            if (remito != null) {

                if (mRemitos != null && mRemitos.size() > 0) {
                    for (Remito item : mRemitos) {
                        if (item.getId() == remito.getId()) {
                            mRemitos.set(mRemitos.indexOf(item), remito);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else { //Estaba vacía entonces tengo que pedir de nuevo el listado completo
                    getRemitosAll();
                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabNew:
                //Borro Pedido de Cache
                StorageHelper.getInstance().remove("KEY_TEMP_ORDER_ID");

                IntentHelper.goToNewRemito(this);
                break;
            case R.id.imgClose:
                // Unlike the left drawable of the search field, this close image always refetches
                // the full list instead of reshowing mRemitos.
                mIsFiltered = false;
                mEdtSearch.setText(Constantes.EMPTY);
                mFilter = null;
                getRemitosAll();
                mRelativeSearchAlert.setVisibility(View.GONE);

                //Borro los recibos que tenia previamente en cache del BuscarRecibos
                removeFilterRecibos();

                break;
        }
    }

}
