/*
 * Shows the movements of one selected cash box (caja) as a paged list, with a strip of balances
 * above it, and lets the user switch box or currency, filter and search by client, and open
 * payment screens. The intent extras and later choices are stored in mFilters, which
 * getCajaMovimientos sends to PaymentController. The result either replaces the list through
 * showRecycler or is appended to mMovimientos for later pages. buildCajasPermisos must run before
 * any fetch, because a filter without a caja id falls back to the first entry of mCajasList.
 * showRecyclerResume must fill the four summary entries before refreshCashResume can replace them
 * by index.
 */
package com.norlezo.ventas.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.CajaAdapter;
import com.norlezo.ventas.adapter.DeliveryAdapter;
import com.norlezo.ventas.api.response.CajaMovimientosResponse;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.CajaPermiso;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.DeliveryCount;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Movimiento;
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.EndlessScrollListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;
import com.norlezo.ventas.view.IconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the six payment icons and for the image that closes the filter
 * banner; every dispatch happens in onClick.
 */
public class CajaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Total record count, taken from the response's record_total or set to the list size when all
     * movements are requested; shown in the filter text and compared against the list size in
     * showRecycler.
     */
    private int mTotalCount;
    /**
     * Id of the selected box; 0 when the intent carries none. The box dialog and a payment result
     * both replace it.
     */
    private int mActualCashId;
    /**
     * Either "ARS" or "USD"; passed to the payment screens as KEY_CURRENCY_CASH.
     */
    private String mActualCurrency;
    private CajaAdapter mAdapter;
    private DeliveryAdapter mAdapterResume;
    private RecyclerView mRecyclerCaja;
    private RecyclerView mRecyclerCajaResume;
    private RelativeLayout mRelativeNoCash;
    private TextView mTxtTotalInfo;
    private IconTextView mIconCashPayment,mIconCheckPayment,mIconDepositPayment,
     mIconExpenseInvoicePayment,mIconExpenseNoInvoicePayment,mIconTransferencePayment;
    private RelativeLayout mRelativeInfoFilter;
    private ImageView mImgClose;
    /**
     * Four summary entries in fixed order: EFECTIVO, DOLARES, CHEQUES, COTIZACION. The click
     * handler branches on their position and refreshCashResume overwrites them by index, so the
     * order must not change.
     */
    private List<DeliveryCount> mResumeItem;
    /**
     * Current query criteria; may be null until a search, filter or fetch creates one. A missing
     * caja id is filled in by getCajaMovimientos before each request.
     */
    private MovimientoFiltro mFilters;
    private CustomEditText mEdtSearch;
    /**
     * List that backs mAdapter: showRecycler replaces it, later pages append to it and page 999
     * inserts at its front.
     */
    private List<Movimiento> mMovimientos;
    private SwipeRefreshLayout mRefresh;
    private LinearLayout mLinearButtons;
    /**
     * Box names in the order the chooser dialog lists them; index 0 is the default box for fetches
     * that have no caja id.
     */
    private List<String> mCajasList;
    /**
     * Box name to box id; if two boxes share a name, the later id overwrites the earlier one.
     */
    private HashMap<String,Integer> mCajasMap;
    /**
     * Becomes true on the first user interaction and is never reset. From then on, each onResume
     * checks for a newer movement.
     */
    private boolean userIsInteracting;
    /**
     * Maps a client's search name to its cuit value, for the autocomplete; a repeated name keeps
     * the last cuit.
     */
    private Map<String,String> mClientesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caja);
        mRecyclerCaja = findViewById(R.id.recyclerCaja);
        mRecyclerCajaResume = findViewById(R.id.recyclerCajaResume);
        mRelativeNoCash=findViewById(R.id.relativeNoCash);
        mTxtTotalInfo=findViewById(R.id.txtTotalInfo);
        mIconCashPayment=findViewById(R.id.iconCash);
        mIconCheckPayment=findViewById(R.id.iconCheck);
        mIconDepositPayment=findViewById(R.id.iconDeposit);
        mIconExpenseInvoicePayment=findViewById(R.id.iconWithInvoice);
        mIconExpenseNoInvoicePayment=findViewById(R.id.iconWithoutInvoice);
        mIconTransferencePayment=findViewById(R.id.iconTransference);
        mRelativeInfoFilter=findViewById(R.id.relative_info);
        mImgClose=findViewById(R.id.imgClose);
        mEdtSearch=findViewById(R.id.edtSearch);
        // mViewForSnackbar and mFrameWait are inherited from BaseActivity and are assigned before
        // the login check.
        mViewForSnackbar=findViewById(R.id.relativeCajas);
        mRefresh=findViewById(R.id.swipe_refresh_layout);
        mLinearButtons=findViewById(R.id.linear_buttons);
        mFrameWait=findViewById(R.id.frame_wait);

        // When a login is required, onCreate stops here, so no listeners are attached and nothing
        // is loaded.
        if(shouldLogin()){ return;}

        mIconCashPayment.setOnClickListener(this);
        mIconCheckPayment.setOnClickListener(this);
        mIconDepositPayment.setOnClickListener(this);
        mIconExpenseInvoicePayment.setOnClickListener(this);
        mIconExpenseNoInvoicePayment.setOnClickListener(this);
        mIconTransferencePayment.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

        initialize();

        // The id defaults to 0 and the movement list may be null when the launching intent omits
        // these extras.
        mActualCashId=getIntent().getIntExtra("KEY_CASH_ID",0);
        mMovimientos = getIntent().getParcelableArrayListExtra("KEY_CASH_MOVEMENTS");
        String actual_caja_name=getIntent().getStringExtra("KEY_CASH_NAME");
        mActualCurrency="ARS";

        // Only a positive id creates the filter. Otherwise mFilters stays null and the first fetch
        // uses the first permitted box.
        if(mActualCashId > 0) {
            mFilters=new MovimientoFiltro();
            mFilters.setCajaId(String.valueOf(mActualCashId));
        }

        if(!StringHelper.isEmpty(actual_caja_name)){
            // The title always starts in pesos, matching mActualCurrency.
            setTitle(normalizeCashName(actual_caja_name)+ " (Pesos)");
        }

        // Fills mCajasList and mCajasMap, which the first getCajaMovimientos call reads.
        buildCajasPermisos();

        if(mMovimientos != null && mMovimientos.size() > 0){
            // allMovs is true, so mTotalCount becomes the size of the list that was passed in.
            showRecycler(mMovimientos,true,false);
        }

        removeFilterCaja();
        setupNavigationDrawer();
        builtAutoCompleteField();
        showRecyclerResume();
        checkIfUserCanCreateMovement();
    }

    /**
     * The per-box permission list decides first. For the entry whose box matches mActualCashId,
     * the button row is shown only when alta equals 1; if no entry matches, visibility is left as
     * it was. Only when that list is null or empty does a superuser or cajas_admin flag of "1"
     * show the buttons. For example, an entry for box 3 with alta 0 hides the row while box 3 is
     * selected.
     */
    private void checkIfUserCanCreateMovement() {
            CajaPermisosResponse cajas_permisos = UserController.getInstance().getCajaPermisos();
            UserPermission user_permissions = UserController.getInstance().getUserPermission();

            if(cajas_permisos != null && cajas_permisos.getCajas_permisos() != null && cajas_permisos.getCajas_permisos().size() > 0) {
                for (CajaPermiso cajaPermiso : cajas_permisos.getCajas_permisos()) {
                    if(cajaPermiso.getCaja() == mActualCashId){
                        if(cajaPermiso.getAlta() != 1){
                            mLinearButtons.setVisibility(View.GONE);
                        }
                        else{
                            mLinearButtons.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            else if(user_permissions.getSuperuser().compareTo("1") == 0 || user_permissions.getCajas_admin().compareTo("1") == 0) {
                mLinearButtons.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Replaces every "Efectivo" in the name with "Caja", e.g. "Efectivo Central" becomes "Caja
     * Central".
     */
    private String normalizeCashName(String actual_caja_name) {
        return actual_caja_name.replace("Efectivo","Caja");
    }

    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        // Pull-to-refresh reloads page 1 with the current filters. mStopUserInteractions stays
        // true until the success or failure callback clears it.
        mRefresh.setOnRefreshListener(
                () -> {
                    mStopUserInteractions=true;
                    getCajaMovimientos(true,false,false,1);
                }
        );

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates whether the close icon should appear.
                setClearSearchByName();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    // The right drawable is the filter icon. Before the filter screen opens for a
                    // REQUEST_FILTER_CAJA result, the current client cuit and any typed name are
                    // saved under preference keys.
                    case RIGHT:
                        if(mFilters != null && !StringHelper.isEmpty(mFilters.getCliente())) {
                            StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED",mFilters.getCliente());
                            if(!StringHelper.isEmpty(mEdtSearch.getText().toString().trim())) {
                                StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
                            }
                        }
                        IntentHelper.goToFilterCajaWithParams(CajaActivity.this,new Bundle(),Constantes.REQUEST_FILTER_CAJA);

                        break;

                    case LEFT:
                        // The left drawable clears every filter, including the caja, and keeps
                        // only the currency, if one was set.
                        String moneda=mFilters != null ? mFilters.getMoneda() : null;
                        mFilters=null;
                        mFilters=new MovimientoFiltro();
                        mFilters.setMoneda(moneda);
                        // Emptying the text also fires onTextChanged, which removes the close
                        // icon.
                        mEdtSearch.setText(Constantes.EMPTY);
                        removeFilterCaja();
                        // The new filter has no caja id, so this fetch falls back to the first box
                        // in mCajasList.
                        getCajaMovimientos(true,false,false,1);
                        break;

                    default:
                        break;
                }
            }
        });


        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down Enter event; searchByName trims the text itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN&& keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mEdtSearch != null && mEdtSearch.getText() != null) {
                        searchByName(mEdtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // Choosing an autocomplete suggestion searches at once with the trimmed suggestion text.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) ->  {
            Object object = parent.getItemAtPosition(position);

            if (object instanceof String) {
                searchByName(((String) object).trim());
            }

        });
    }

    /**
     * Puts the close icon on the left only while there is text; the filter icon always stays on
     * the right.
     */
    public void setClearSearchByName() {
        boolean clearEditText= mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;

        if(clearEditText){
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0,
                    R.drawable.ic_filter, 0);
        }else{
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_filter, 0);
        }
    }

    /**
     * Admins and superusers get every configured box. Other users get, in list order, only the
     * permissions whose lectura is 1. If neither source yields an entry, both collections stay
     * empty.
     */
    private void buildCajasPermisos() {
        mCajasMap=new HashMap<>();
        mCajasList=new ArrayList<>();

        UserPermission userPermission=UserController.getInstance().getUserPermission();
        List<CajaPermiso> permisos=UserController.getInstance().getCajaPermisos().getCajas_permisos();
        List<Caja> cajas=UserController.getInstance().getConfig().getCajas();

        // A null permission object falls through to the per-box permission branch.
        if(userPermission != null && (userPermission.getCajas_admin().compareTo("1") == 0 || userPermission.getSuperuser().compareTo("1")==0)){
            for (Caja caja:cajas) {
                mCajasList.add(caja.getNombre());
                mCajasMap.put(caja.getNombre(),(int)caja.getId());
            }

        }else{

            for(int i=0; i<permisos.size();i++) {
                if (permisos.get(i).getLectura() == 1) {
                    mCajasList.add(permisos.get(i).getNombre());
                    mCajasMap.put(permisos.get(i).getNombre(),permisos.get(i).getCaja());
                }
            }
        }
    }

    /**
     * Keeps any caja, currency and other criteria already set, adds the client, and runs a
     * filtered fetch of page 1.
     */
    private void searchByCuit(String cuit){
        if(mFilters == null){
            mFilters=new MovimientoFiltro();
        }

        mFilters.setCliente(cuit);
        findMovement();
    }

    private void searchByName(String nombreBusqueda){
        // Ignores null or empty text and text that StringHelper.isLong accepts, so a typed number
        // triggers no lookup.
        if(nombreBusqueda!=null && !StringHelper.isEmpty(nombreBusqueda) && !StringHelper.isLong(nombreBusqueda.trim())) {
            String cliente = mClientesMap.get(nombreBusqueda.trim());

            // Only a mapped value that is exactly 11 characters long after trimming starts a
            // search; anything else shows a warning toast.
            if (!StringHelper.isEmpty(cliente) && cliente.trim().length() == 11) {
                searchByCuit(cliente);
            } else {
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        }
    }

    /**
     * Only clients with a non-empty nombre and cuit are offered. The key used for both the map and
     * the list is nombre_busquedas.
     */
    private void builtAutoCompleteField() {

        mClientesMap=new HashMap<>();

        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if(clientes != null && clientes.size() > 0) {
            List<String> elementos = new ArrayList<>();
            for (Cliente cliente: clientes) {
                if(cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(),cliente.getCuit());
                    elementos.add(cliente.getNombre_busquedas());
                }
            }

            if(elementos.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, elementos);
                // A threshold of 1 shows suggestions from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Hides the list and resets the count text to zero movements.
     */
    public void showNoCash(){
        mRelativeNoCash.setVisibility(View.VISIBLE);
        mRecyclerCaja.setVisibility(View.GONE);
        showTotalItemsInfo(0);

    }


    /**
     * Fetches one page of 50 movements with mFilters. Page 1 or an empty current list replaces the
     * list, later pages append to it, and page 999 only inserts the newest movement. fromFilter
     * chooses which count text is shown afterwards.
     */
    private void getCajaMovimientos(boolean showProgress, boolean showAllMovs, boolean fromFilter, int current_page) {
        if(showProgress){
            showProgress();
        }

        // The server offset is 50 rows per page, e.g. page 3 gives start 100.
        Integer start = (current_page - 1) * 50;

        if(showAllMovs){
            // Requesting all movements discards every criterion, including caja and currency.
            mFilters=new MovimientoFiltro();
        }

        // Page 999 asks only for the newest movement, so it starts from the beginning
        if(start == 49900){
            start = 0;
        }

        if(mFilters == null){
            mFilters=new MovimientoFiltro();
        }
        // Falls back to the first listed box, so mCajasList must hold at least one entry here.
        if(StringHelper.isEmpty(mFilters.getCajaId())){
            mFilters.setCajaId(String.valueOf(mCajasMap.get(mCajasList.get(0))));
        }

        // Copy for use inside the callback, which needs an effectively final variable.
        Integer finalStart = start;

        PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), mFilters, finalStart, new SMResponse<CajaMovimientosResponse>() {
            @Override
            public void onSuccess(CajaMovimientosResponse response, int code) {
                // The response is handled on the UI thread because every branch touches views.
                CajaActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    mStopUserInteractions=false;
                    // When checkErrors reports an error, the app logs in again and nothing in the
                    // list changes.
                    if(response != null && checkErrors(response.getError())) {
                        reLogin();
                        return; }

                    if(response != null && response.getMovimientos() != null) {
                        // record_total is parsed only when present; otherwise the previous total
                        // is kept.
                        if(response.getApi() != null && !StringHelper.isEmpty(response.getApi().getRecord_total())) {
                            mTotalCount = Integer.parseInt(response.getApi().getRecord_total());
                        }

                        // Prepend the newest movement if it is not already shown
                        if(current_page == 999) {
                            if(!response.getMovimientos().isEmpty() && mMovimientos != null && !mMovimientos.isEmpty()
                                    && response.getMovimientos().get(0).getId() != mMovimientos.get(0).getId())
                            {
                                mMovimientos.add(0, response.getMovimientos().get(0));
                                mAdapter.notifyItemInserted(0);
                            }
                            // Returning here also skips the count text update for this background
                            // check.
                            return;
                        }

                        // Appending keeps the same adapter and scroll position; otherwise
                        // showRecycler builds a new adapter.
                        if(finalStart > 0 && mMovimientos != null && mMovimientos.size() > 0) {
                            mMovimientos.addAll(response.getMovimientos());
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            showRecycler(response.getMovimientos(), showAllMovs, fromFilter);
                        }

                        // Runs after either path, so it counts the whole accumulated list, e.g.
                        // 100 after two full pages.
                        if(fromFilter) {
                            showTotalItemsFilterInfo(mMovimientos.size());
                        }else{
                            showTotalItemsInfo(mMovimientos.size());
                        }
                    }
                    else {
                        // Reached when the response or its movement list is null; any server error
                        // text is shown before the empty view.
                        if(response != null && !StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showTopToast(CajaActivity.this, response.getError(), AlertType.ErrorType.getValue());
                        }

                        showNoCash();
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int code) {
                CajaActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions=false;
                    mRefresh.setRefreshing(false);
                    // The retry dialog repeats the call with the same page and flags.
                    DialogHelper.reintentar(CajaActivity.this, v -> getCajaMovimientos(showProgress,showAllMovs,fromFilter, current_page));
                });
            }
        });

    }

    public void showCaja(){
        mRelativeNoCash.setVisibility(View.GONE);
        mRecyclerCaja.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new layout manager, adapter, tap callback and endless scroll listener on each call.
     * The filter banner appears only when criteria are applied, the call came from a filter, and
     * the list is no larger than mTotalCount.
     */
    private void showRecycler(List<Movimiento> cajaMovimientos, boolean allMovs, boolean fromFilter) {
        showCaja();
        if(allMovs){
            mTotalCount = cajaMovimientos.size();
        }

        // For example, a filtered search returning 30 of 120 records shows the banner; a plain
        // reload hides it.
        if(filtersApplied() && fromFilter && cajaMovimientos.size() <= mTotalCount) {

            mRelativeInfoFilter.setVisibility(View.VISIBLE);
        }
        else{
            mRelativeInfoFilter.setVisibility(View.GONE);
        }

        mMovimientos=cajaMovimientos;
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoCash.setVisibility(View.GONE);
        mRecyclerCaja.setVisibility(View.VISIBLE);
        mRecyclerCaja.setHasFixedSize(true);
        // getCajaMovimientos may replace this text right afterwards with the filtered wording.
        showTotalItemsInfo(mMovimientos.size());

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerCaja.setLayoutManager(layoutManager);

         mAdapter = new CajaAdapter(mMovimientos,this);
        mRecyclerCaja.setAdapter(mAdapter);

        // Tapping a movement opens its detail screen for a REQUEST_CAJA_DETALLE result.
        mAdapter.mCallBack = (movimiento, view) ->
        {
            if(movimiento !=null ) {
                Bundle args = new Bundle();
                args.putParcelable("KEY_MOVIMIENTO_ID", movimiento);
                IntentHelper.goToMovimientoDetalleWithResult(this, args,Constantes.REQUEST_CAJA_DETALLE);
            }
        };

        mRecyclerCaja.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {

                // More pages load only when the list already has at least one full page of 50
                // movements.
                if(mMovimientos != null && mMovimientos.size() >= 50) {
                    mFrameWait.setBackgroundColor(getResources().getColor(R.color.transparent));
                    getCajaMovimientos(true, false, false, page);
                }
            }
        });

        // An empty list switches to the no-movements view, which also sets the count text to zero.
        if(mMovimientos.size() == 0){
            showNoCash();
        }
    }

    /**
     * Amounts above one million are divided by a million, get commas instead of dots and the
     * suffix "MM"; e.g. 2500000 is passed on as 2.5. Smaller amounts get "$" and keep only the
     * part of formatAmount's output before its first comma.
     */
    private String getBalance(Double saldo) {
        if(saldo > 1000000){
            return StringHelper.comma2Decimals(saldo/1000000).replace(".",",")+"MM";
        }else{
            return "$"+StringHelper.formatAmount(String.valueOf(saldo)).split(",")[0];
        }
    }

    private void showRecyclerResume() {
        if (mResumeItem == null){
            mResumeItem = new ArrayList<>();
        }

        CajasResponse cajas=PaymentController.getInstance().getCajas();

        // Uses the box list PaymentController already holds; with no boxes, the strip is left
        // untouched and hideProgress is not called.
        if(cajas != null && cajas.getCajas() != null && cajas.getCajas().size() > 0  ) {
            Caja cajaSelected = null;

            mRecyclerCajaResume.setHasFixedSize(false);
            mRecyclerCajaResume.setVisibility(View.VISIBLE);

            for(Caja caja : cajas.getCajas()){
                if(caja.getId() == mActualCashId){
                    cajaSelected=caja;
                }
            }

            // When the current id matches no box, e.g. id 0, the first box's balances are shown.
            if(cajaSelected == null){
                cajaSelected=cajas.getCajas().get(0);
            }

            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
            mRecyclerCajaResume.setLayoutManager(layoutManager);
            // Entries are appended in the fixed order that the click handler and refreshCashResume
            // rely on.
            mResumeItem.add(new DeliveryCount("EFECTIVO",getBalance(Double.valueOf(cajaSelected.getSaldo()))));
            mResumeItem.add(new DeliveryCount("DOLARES",StringHelper.applyAmountFormat(cajaSelected.getSaldo_usd())));
            mResumeItem.add(new DeliveryCount("CHEQUES",getBalance(Double.valueOf(cajaSelected.getCheques_monto()))));
            mResumeItem.add(new DeliveryCount("COTIZACION",StringHelper.applyAmountFormat(cajas.getDolar())));

            mAdapterResume = new DeliveryAdapter(mResumeItem,true,this);
            mAdapterResume.mCallBack = (new DeliveryAdapter.IDeliveryCallBack() {
                @Override
                public void callbackCall(DeliveryCount item, View view) {

                    int i=mResumeItem.indexOf(item);

                    // Index 0 switches to pesos and index 1 to dollars. The title keeps the text
                    // before the first "(", so "Caja Central (Pesos)" becomes "Caja Central
                    // (Dólares)".
                    if(i== 0 || i == 1) {

                        if(mFilters == null) {
                            mFilters = new MovimientoFiltro();
                        }

                        if(StringHelper.isEmpty(mFilters.getCajaId())) {
                            mFilters.setCajaId(String.valueOf(mActualCashId));
                        }

                        // Pesos is set first and overwritten only for the dollar entry.
                        mFilters.setMoneda("ARS");
                        setTitle(getTitle().toString().split("\\(")[0].trim() + " (Pesos)");

                        if(i == 1){
                            mFilters.setMoneda("USD");
                            setTitle(getTitle().toString().split("\\(")[0].trim() + " (Dólares)");
                        }
                        mActualCurrency=mFilters.getMoneda();
                        getCajaMovimientos(true,false,false,1);
                    }

                    // The cheques entry opens the cheques screen; tapping the exchange-rate entry
                    // does nothing.
                    if(i== 2) {
                        IntentHelper.goToCheques(CajaActivity.this,null);
                    }
                }
            });

            mRecyclerCajaResume.setAdapter(mAdapterResume);
            hideProgress();
        }
    }

    public void showTotalItemsInfo(int cantidad){
        mTxtTotalInfo.setText("Mostrando los últimos "+cantidad+" movimientos de la caja");
    }

    public void showTotalItemsFilterInfo(int cantidad){
        // E.g. 50 loaded of 120 found gives "Mostrando 50  de 120 movimientos encontrados".
        mTxtTotalInfo.setText("Mostrando "+cantidad +"  de "+mTotalCount+" movimientos encontrados");
    }

    /**
     * Each type is checked separately, so an unknown type opens nothing. "PagoCheque" opens the
     * check scanner from BaseActivity and does not use the extras.
     */
    private void goToPayment(String tipo_pago) {
        Bundle extras=new Bundle();
        extras.putString("KEY_PAYMENT_TYPE",tipo_pago);
        extras.putInt("KEY_CASH_ID",mActualCashId);
        extras.putString("KEY_CURRENCY_CASH",mActualCurrency);

        if(tipo_pago.compareTo("Pago") == 0) {
            IntentHelper.goToPaymentCash(this, extras);
        }

        if(tipo_pago.compareTo("PagoCheque") == 0) {
            super.openScannerForCheck();
        }

        if(tipo_pago.compareTo("Deposito") == 0) {
            IntentHelper.goToPaymentDeposit(this, extras);
        }

        if(tipo_pago.compareTo("Transferencia") == 0) {
            IntentHelper.goToPaymentTransference(this, extras);
        }

        if(tipo_pago.compareTo("Factura") == 0) {
            IntentHelper.goToPaymentInvoive(this, extras);
        }

        if(tipo_pago.compareTo("SinFactura") == 0) {
            IntentHelper.goToPaymentWithoutInvoive(this, extras);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iconCash:
                goToPayment("Pago");
                break;

            case R.id.iconCheck:
                goToPayment("PagoCheque");
                break;

            case R.id.iconDeposit:
                goToPayment("Deposito");
                break;

            case R.id.iconTransference:
                goToPayment("Transferencia");
                break;

            case R.id.iconWithInvoice:
                goToPayment("Factura");
                break;

            case R.id.iconWithoutInvoice:
                goToPayment("SinFactura");
                break;

            // Keeps only caja and currency, drops all other criteria and reloads page 1; mFilters
            // must be non-null here.
            case R.id.imgClose:
                mEdtSearch.setText(Constantes.EMPTY);
                String cajaId = mFilters.getCajaId();
                String moneda=mFilters.getMoneda();
                mFilters=new MovimientoFiltro();
                mFilters.setCajaId(cajaId);
                mFilters.setMoneda(moneda);
                mRelativeInfoFilter.setVisibility(View.GONE);
                removeFilterCaja();
                getCajaMovimientos(true,false,false,1);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a payment, the screen switches to the box and currency the payment screen
        // returned, then refreshes the list, the buttons and the balances.
        if(requestCode == Constantes.REQUEST_PAYMENT && resultCode == RESULT_OK) {
            String cajaId=data.getStringExtra("KEY_CASH_ID");
            String currency = data.getStringExtra("KEY_CASH_CURRENCY_PAYMENT");
            String name = data.getStringExtra("KEY_CASH_NAME");

            if(!StringHelper.isEmpty(cajaId)) {
                mActualCashId=Integer.valueOf(cajaId);
            }

            if(mFilters == null) {
                mFilters=new MovimientoFiltro();
            }

            // An empty cajaId leaves mActualCashId unchanged but clears the filter's caja, so the
            // fetch falls back to the first listed box.
            mFilters.setCajaId(cajaId);

            if(currency != null) {
                mFilters.setMoneda(currency);
                mActualCurrency=currency;
            }


            if(!StringHelper.isEmpty(name)) {
                // The title gets the dollar suffix only for "USD"; any other or missing currency
                // shows pesos.
                setTitle(name + " " + ((currency != null && currency.compareTo("USD") == 0) ? "(Dólares)" : "(Pesos)"));
            }

            getCajaMovimientos(true,false,false,1);
            checkIfUserCanCreateMovement();
            refreshCashResume(mActualCashId);
        }

        // Keeps the current caja and currency, replaces every other criterion with the returned
        // filter, and puts the client name in the search box.
        if(requestCode == Constantes.REQUEST_FILTER_CAJA && resultCode == RESULT_OK)
        {
            Filter paramFilter = data.getParcelableExtra("KEY_FILTER_RESULT");

            if(paramFilter != null)
            {
                mEdtSearch.setText(paramFilter.getClienteNombre());
                String cajaId=(mFilters != null && !StringHelper.isEmpty(mFilters.getCajaId())) ? mFilters.getCajaId() : null;
                String moneda=(mFilters != null && !StringHelper.isEmpty(mFilters.getMoneda())) ? mFilters.getMoneda() :null;

                mFilters=new MovimientoFiltro();
                mFilters.setCajaId(cajaId);

                if(moneda != null){
                    mFilters.setMoneda(moneda);
                }

                mFilters.setCliente(paramFilter.getCuit());
                mFilters.setPedido_id(paramFilter.getPedido_id());
                mFilters.setFechaDesde(paramFilter.getFecha_desde());
                mFilters.setFechaHasta(paramFilter.getFecha_hasta());
                mFilters.setUsuario_movimiento(paramFilter.getUsuario_movimiento());
                mFilters.setTipoMovimiento(paramFilter.getTipo_movimiento());
                mFilters.setMontoDesde(paramFilter.getMonto_desde());
                mFilters.setMontoHasta(paramFilter.getMonto_hasta());
                mFilters.setMonto(paramFilter.getMonto());

                findMovement();
            }
        }

        if(requestCode == Constantes.REQUEST_CAJA_DETALLE && resultCode == RESULT_OK)
        {
            Filter paramFilter  = data.getParcelableExtra("KEY_FILTER_RESULT");
            String cliente = data.getStringExtra("KEY_CLIENTE");

            // A client value that isLong accepts is not copied into the search box.
            if (!StringHelper.isLong(cliente)) {
                mEdtSearch.setText(cliente.trim());
                StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", cliente.trim());
            }

            // The new filter holds only the client, so caja and currency are dropped and the fetch
            // uses the first listed box.
            if(paramFilter != null) {
                mFilters=new MovimientoFiltro();
                mFilters.setCliente(paramFilter.getCuit());
                findMovement();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_caja, menu);
        // Makes the first item of menu_caja visible.
        MenuItem item1 = menu.getItem(0);
        item1.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The box chooser lists mCajasList. A choice resets the filter to just that box, titles it
        // in pesos, and reloads the list, balances and button permissions.
        if(item.getItemId() == R.id.action_filter)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("SELECCIONE CAJA")
                    .setItems(mCajasList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFilters=new MovimientoFiltro();
                            int cajaId=mCajasMap.get(mCajasList.get(which));
                            mActualCashId=cajaId;
                            mFilters.setCajaId(String.valueOf(cajaId));
                            removeFilterCaja();
                            refreshCashResume(cajaId);
                            // The suffix is added before normalizeCashName runs, so the
                            // replacement applies to the whole title.
                            setTitle(normalizeCashName(mCajasList.get(which)+ " (Pesos)"));
                            getCajaMovimientos(true,false,false,1);
                            checkIfUserCanCreateMovement();
                        }
                    });
            builder.create().show();
        }

        super.onOptionsItemSelected(item);
        // Returns true for every item, after the superclass has handled it as well.
        return true;
    }

    /**
     * Fetches every box again and, for the box matching cashId, overwrites the four summary
     * entries by index. If no box matches, the strip stays as it was. mResumeItem must already
     * hold four entries.
     */
    public void refreshCashResume(int cashId) {
        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int code) {
                // A null or empty response leaves the strip unchanged and shows nothing.
                if(response != null && response.getCajas() != null && response.getCajas().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(Caja caja : response.getCajas()) {
                                if(caja.getId() == cashId) {
                                    mResumeItem.set(0,new DeliveryCount("EFECTIVO",getBalance(Double.valueOf(caja.getSaldo()))));
                                    mResumeItem.set(1,new DeliveryCount("DOLARES",StringHelper.applyAmountFormat(caja.getSaldo_usd())));
                                    mResumeItem.set(2,new DeliveryCount("CHEQUES",getBalance(Double.valueOf(caja.getCheques_monto()))));
                                    mResumeItem.set(3,new DeliveryCount("COTIZACION",StringHelper.applyAmountFormat(response.getDolar())));

                                    mAdapterResume.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException error, int code) {
                CajaActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(CajaActivity.this, v -> refreshCashResume(cashId));
                });
            }
        });
    }

    private boolean filtersApplied() {
        if(mFilters != null
                && (!StringHelper.isEmpty(mFilters.getFechaDesde())
                || !StringHelper.isEmpty(mFilters.getFechaHasta())
                || !StringHelper.isEmpty(mFilters.getPedido_id())
                || !StringHelper.isEmpty(mFilters.getCliente())
                || !StringHelper.isEmpty(mFilters.getTipoMovimiento()) && mFilters.getTipoMovimiento().compareTo("TODOS") != 0
                || !StringHelper.isEmpty(mFilters.getUsuario_movimiento()) && mFilters.getUsuario_movimiento().compareTo("TODOS") != 0
                || !StringHelper.isEmpty(mFilters.getMontoDesde()) && mFilters.getMontoDesde().compareTo("0.00") != 0
                || !StringHelper.isEmpty(mFilters.getMontoHasta()) && mFilters.getMontoHasta().compareTo("0.00") != 0
                || !StringHelper.isEmpty(mFilters.getNotas())))
        {
            return true;
        }

        return false;
    }



    @Override
    public void onResume() {
        super.onResume();

        if(mFrameWait != null){
            mFrameWait.setVisibility(View.GONE);
        }

        // Marks drawer entry 3 as the selected one.
        setItemDefaultSelected(3);

        // After the user has interacted, each return to this screen runs the page-999 check
        // without a progress indicator, adding at most one newer movement.
        if(userIsInteracting){
          getCajaMovimientos(false,false,false, 999);
        }
    }

    /**
     * Runs a filtered fetch of page 1; does nothing while mFilters is null.
     */
    private void findMovement() {
        if(mFilters != null) {
            getCajaMovimientos(true,false,true,1);
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first; the next back press leaves the screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting=true;
    }
}
