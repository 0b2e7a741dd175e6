/*
 * Shows a credit-risk list of customers and lets the user narrow it by customer text or by seller,
 * then open one entry's detail. The list first comes from the launching intent; later lists come
 * from UserController.onRiesgoCrediticio, which receives the shared mFilter and whose reply
 * replaces the recycler or shows the empty state. Three triggers start a search: the keyboard Done
 * action, a pick from the customer autocomplete, and a direct seller selection. Each trigger fills
 * the customer or the seller in the filter and blanks the other. The isChangeFromInput flag keeps
 * seller changes made by code from starting a search, and mShouldHideSpinner keeps the seller
 * filter hidden for non-administrators.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.RiesgoCrediticioAdapter;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.RiesgoCrediticioResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.RiesgoCrediticio;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiesgoCrediticioActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created lazily by the first search trigger and reused afterwards, so a retry after a failure
     * sends whatever the filter holds at that moment.
     */
    private Filter mFilter = null;
    private ArrayAdapter<String> mClienteAdapter;
    private ArrayAdapter<String> mVendedorAdapter;

    private List<RiesgoCrediticio> mClientes;
    private List<String> mClientesString;

    private String mDefaultSeller;

    private List<String>mVendedorList;

    /**
     * Keyed by the autocomplete text, valued by the customer's CUIT; a duplicate key keeps the
     * last CUIT while the suggestion list keeps both entries.
     */
    private Map<String,String> mClientesMap;
    private Map<String,String> mVendedoresMap;

    private RiesgoCrediticioAdapter mAdapter;

    private RecyclerView mRecyclerClients;
    private RelativeLayout mRelativeNoClients;

    private CustomEditText mEdtSearch; //AutoCompleteTextView
    private Spinner mSpnVendedor;

    private SwipeRefreshLayout mRefresh;

    private TextView mTxtTotalInfo;

    private String mItemsCount;
    /**
     * Set once in buildSpinners for users whose administracion permission is neither empty nor
     * "1"; normalizeInputLarge then leaves the spinner hidden.
     */
    private boolean mShouldHideSpinner;
    /**
     * Set just before the seller spinner is changed by code, so onItemSelected skips its search;
     * the listener clears it again after each selection callback.
     */
    private boolean isChangeFromInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riesgo_crediticio);
        mRecyclerClients = findViewById(R.id.recyclerClientes);
        mRelativeNoClients = findViewById(R.id.relativeNoClients);
        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnVendedor = findViewById(R.id.spnVendedor);
        mViewForSnackbar = findViewById(R.id.relativeClientes);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mFrameWait = findViewById(R.id.frame_wait);

        // Views are looked up before this early return, but no listeners or adapters are set when
        // a login is needed.
        if(shouldLogin()) return;

        // initialize runs buildSpinners, which must decide mShouldHideSpinner before the next
        // line; for non-administrators normalizeInputLarge then does nothing and the spinner stays
        // hidden.
        initialize();

        normalizeInputLarge(mEdtSearch,mSpnVendedor);

        // List handed over by the launching screen; it is shown without a request and is what
        // clearing the search shows again.
        mClientes = getIntent().getParcelableArrayListExtra("KEY_RISK_CLIENTS");

        setupNavigationDrawer();

        builtAutoCompleteField();

        showReceivedClients();
    }

    private void showReceivedClients(){
        if(mClientes!=null && mClientes.size()>0){
            showRecycler(mClientes);
        }else{
            showNoClients();
        }
    }

    private void initialize(){

        // Pull-to-refresh only empties the intent list and hides the total, then stops the
        // indicator at once; the screen keeps its current rows.
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        mRefresh.setOnRefreshListener(
                () -> {
                    reloadOrders();
                    mRefresh.setRefreshing(false);
                }
        );

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Antes de escribir nada en el campo me fijo si el fitro de Vendedor no es Todos para cambiarlo..
                if(mSpnVendedor.getSelectedItem() != null && mSpnVendedor.getSelectedItem().toString().compareTo("TODOS")!=0){
                    isChangeFromInput = true;
                    setSelection(mVendedorAdapter,mSpnVendedor,mVendedorList,mDefaultSeller);
                }

                // Runs on every keystroke, switching between the wide input with a clear icon and
                // the shared row with the spinner.
                setClearSearchByName();
            }
        });

        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    ResourcesHelper.hideKeyboard(RiesgoCrediticioActivity.this);
                    mEdtSearch.dismissDropDown();//cierra el dropdown del auto-complete-text

                    if(mFilter == null)
                        mFilter = new Filter();

                    // Typed text becomes the customer filter and the seller filter is blanked, so
                    // the two filters are never sent together.
                    mFilter.setCliente(mEdtSearch.getText().toString().trim());
                    mFilter.setVendedor(Constantes.EMPTY);
                    searchCreditRisk();
                    return true;
                }
                return false;
            }
        });

        //Boton Quitar
        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {

                // The close icon is placed on the left by setClearSearchByName, so only a LEFT tap
                // clears the field.
                switch (target) {
                    case LEFT:
                        mEdtSearch.setText(Constantes.EMPTY);
                        // Clearing the search restores the list received through the intent, not
                        // the last search result; once a pull has dropped it, the empty state.
                        showReceivedClients();
                        break;
                    default:
                        break;
                }
            }

        });

        mEdtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object item = parent.getItemAtPosition(position);
                if(item instanceof String) {
                    ResourcesHelper.hideKeyboard(RiesgoCrediticioActivity.this);
                    if(mEdtSearch != null && mEdtSearch.getText() != null){
                        if(mFilter == null)
                            mFilter = new Filter();
                        // Uses the segment after the first hyphen of the chosen suggestion: "ABC -
                        // 123" splits into "ABC " and " 123", giving "123".
                        mFilter.setCliente(mEdtSearch.getText().toString().split("\\-")[1].trim());
                        mFilter.setVendedor(Constantes.EMPTY);
                        // Picking a suggestion restores the shared row, then moves the cursor to
                        // the start of the text.
                        normalizeInputLarge(mEdtSearch,mSpnVendedor);
                        mEdtSearch.setSelection(0);
                        searchCreditRisk();
                    }
                }
            }
        });

        mSpnVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String seller = (String) parent.getItemAtPosition(position);

                //Hago el filtrado solo si el cambio de Vendedor Selecionado se hizo de forma directa NO desencadenado por el input..
                if(!isChangeFromInput){
                    if(mFilter == null)
                        mFilter = new Filter();

                    mFilter.setCliente(Constantes.EMPTY);
                    mFilter.setVendedor(mVendedoresMap.get(seller));
                    searchCreditRisk();
                }

                isChangeFromInput = false;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        buildSpinners();
    }

    /**
     * Gives the input weight 2 in its row with the spinner gone, versus weight 1 each in
     * normalizeInputLarge.
     */
    private void enlargeInputAndHide(final CustomEditText edt, Spinner spnner){
        spnner.setVisibility(View.GONE);
        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,2);
        p.setMargins(8,0,8,20);
        edt.setLayoutParams(p);
    }

    private void normalizeInputLarge(CustomEditText edt, Spinner spinner) {

        //No volver a mostrar los filtros por vendedor si el usuario no es Administrador
        if(!mShouldHideSpinner){
            //Ajusta el tamaño del Text..
            final LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
            final LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);

            pp.setMargins(8,0,8,20);
            pp2.setMargins(8,0,8,20);

            spinner.setLayoutParams(pp);
            edt.setLayoutParams(pp2);

            edt.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);

            edt.requestLayout();
            spinner.requestLayout();
        }
    }

    /**
     * Fills the seller spinner from the config's seller list and picks the default entry; it
     * returns before creating the list, map and adapter when permission or config is missing.
     */
    private void buildSpinners() {
        User user = UserController.getInstance().getUser();
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        ConfigResponse configResponse = UserController.getInstance().getConfig();

        // With this return mVendedorAdapter and mVendedorList stay null, and the spinner gets no
        // entries.
        if(userPermission == null || configResponse == null)return;

        mVendedorList = new ArrayList<>();
        mVendedoresMap = new HashMap<>();

        mVendedorList.add("TODOS");
        mVendedoresMap.put("TODOS","todos");
        mDefaultSeller = "TODOS";

        for (Vendedor vendedor: configResponse.getVendedores()) {
            // Sellers with a null entry or empty name are skipped, so they appear neither in the
            // list nor in the map.
            if(vendedor != null && !StringHelper.isEmpty(vendedor.getNombre())){

                if(user!=null && !StringHelper.isEmpty(vendedor.getUsuario()) && !StringHelper.isEmpty(user.usuario)){
                    if(vendedor.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0){
                        mDefaultSeller = vendedor.getNombre();
                    }
                }

                mVendedoresMap.put(vendedor.getNombre(),vendedor.getUsuario());
                mVendedorList.add(vendedor.getNombre());
            }
        }

        mVendedorAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mVendedorList);
        mVendedorAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        mSpnVendedor.setAdapter(mVendedorAdapter);

        if(!StringHelper.isEmpty(mDefaultSeller)){
            // Flagged first so selecting the default seller does not start a search.
            isChangeFromInput = true;
            setSelectionSprinner(mSpnVendedor,mVendedorList, mDefaultSeller, R.layout.item_spinner_media, R.layout.simple_spinner_item);
        }

        // An empty administracion value leaves the spinner shown; only a non-empty value other
        // than "1" hides it.
        if(!StringHelper.isEmpty(userPermission.getAdministracion()) && userPermission.getAdministracion().compareTo("1") != 0){
            mShouldHideSpinner = true;
            enlargeInputAndHide(mEdtSearch,mSpnVendedor);
        }
    }

    private void reloadOrders() {
        mClientes = null;
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    /**
     * Runs on every text change; with text present it shows the clear icon and hides the spinner,
     * and with empty text it removes the icon and lays out the normal row.
     */
    public void setClearSearchByName(){
        final boolean isVisible = mEdtSearch!=null && mEdtSearch.getText().toString().length()>0;
        if(isVisible){
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
            enlargeInputAndHide(mEdtSearch,mSpnVendedor);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            normalizeInputLarge(mEdtSearch,mSpnVendedor);
        }
    }

    /**
     * Builds the customer suggestions from OrderController's cached customers; with no cached
     * customers the field gets no adapter.
     */
    private void builtAutoCompleteField(){

        mClientesMap = new HashMap<>();

        List<Cliente> clientesList = OrderController.getInstance().getmClientes();
        if(clientesList != null && clientesList.size()>0){

            mClientesString = new ArrayList<>();

            for(Cliente cliente : clientesList){
                if(cliente != null
                        && !StringHelper.isEmpty(cliente.getNombre())
                        && !StringHelper.isEmpty(cliente.getCuit()))
                {
                    User user = UserController.getInstance().getUser();
                    // Only customers whose vendedor equals the logged-in user's usuario, after
                    // trimming and upper-casing both, are offered.
                    if(user.usuario.toUpperCase().trim().compareTo(cliente.getVendedor().toUpperCase().trim()) == 0){
                        //Se muestran las opciones según los vendedores
                        mClientesMap.put(cliente.getNombre_busquedas(),cliente.getCuit());
                        mClientesString.add(cliente.getNombre_busquedas());
                    }
                }
            }

            if(mClientesString != null && mClientesString.size() > 0){
                mClienteAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.simple_spinner_item, mClientesString);
                // Suggestions appear after a single typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(mClienteAdapter);
            }
        }
    }

    public void showNoClients(){
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setVisibility(View.GONE);
        // Set before showTotalItemsInfo so the text reads "Mostrando 0 de 0 Pedidos".
        mItemsCount = "0";
        showTotalItemsInfo(0);
        hideProgress();
    }

    /**
     * Builds a new layout manager and adapter on every call, so each search result fully replaces
     * the previous rows.
     */
    private void showRecycler(List<RiesgoCrediticio> riesgoCrediticioList){
        mRelativeNoClients.setVisibility(View.GONE);
        mRecyclerClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setHasFixedSize(true);

        // Both numbers in the total text come from this size: 3 rows give "Mostrando 3 de 3
        // Pedidos".
        mItemsCount = String.valueOf(riesgoCrediticioList.size());
        showTotalItemsInfo(riesgoCrediticioList.size());

        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerClients.setLayoutManager(llm);

        mAdapter = new RiesgoCrediticioAdapter(riesgoCrediticioList, this);
        mRecyclerClients.setAdapter(mAdapter);

        mAdapter.mCallBack = new RiesgoCrediticioAdapter.ICreditRiskCallBack() {
            @Override
            public void callbackCall(RiesgoCrediticio riesgoCrediticio, View v) {

                // Entries without a CUIT do not open the detail screen; others are passed whole
                // under "KEY_CLIENTE".
                if(riesgoCrediticio != null && !StringHelper.isEmpty(riesgoCrediticio.getCuit())){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_CLIENTE", riesgoCrediticio);
                    IntentHelper.goToRiesgoCrediticioDetalle(RiesgoCrediticioActivity.this,bundle);
                }
            }
        };

        hideProgress();
    }

    /**
     * Sends the current mFilter with the BaseActivity user and shows the progress view until an
     * answer arrives.
     */
    private void searchCreditRisk(){
        showProgress();
        UserController.getInstance().onRiesgoCrediticio(mUser, mFilter, new SMResponse<RiesgoCrediticioResponse>() {
            @Override
            public void onSuccess(final RiesgoCrediticioResponse response, final int code) {
                // The UI work is posted with runOnUiThread because the views are updated from
                // inside the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        // A null response, a null list and an empty list all lead to the empty
                        // state.
                        if(response != null && response.getClientes() != null && response.getClientes().size() > 0 ){
                            showRecycler(response.getClientes());
                        }else{
                            showNoClients();
                        }
                    }
                });
            }
            @Override
            public void onFailure(IOException e, int code) {
                hideProgress();
                // The retry dialog calls this method again, with the filter as it stands when the
                // user taps retry.
                DialogHelper.reintentar(RiesgoCrediticioActivity.this,view -> searchCreditRisk());
            }
        });
    }

    /**
     * Callers set mItemsCount before calling, so both numbers are normally equal.
     */
    public void showTotalItemsInfo(int count){
        mTxtTotalInfo.setText("Mostrando " + count + " de " + mItemsCount + " Pedidos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // No view id is handled here; every click goes on to BaseActivity's handler.
        switch (v.getId()) {

        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed only to the base class; this screen does not act on them.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
