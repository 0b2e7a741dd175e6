/*
 * Shows a list of sales and collections data for a salesperson, filtered by view tab, currency and
 * commission mode. The initial data can come from the launching intent's "KEY_SALES" extra. Later
 * data comes from UserController.onVentasCobros when the user picks a seller in the spinner. Each
 * response becomes mSales, and showRecycler rebuilds a SalesAdapter from it using the shared
 * fields mSalesType, mCurrency and mComision. Tab, currency and commission clicks only change
 * those fields and redraw the current mSales without fetching again. A seller selection clears the
 * cached responses and fetches again.
 */
package com.norlezo.ventas.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.SalesAdapter;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.VentasCobrosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VentasCobrosActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerSales;
    /**
     * Response currently on screen. showRecycler always reads this field, whichever cache it also
     * sits in.
     */
    private VentasCobrosResponse mSales;
    /**
     * Per-mode caches of responses. getSales fills one of them only when its comision argument
     * exactly matches one of its three literal keys.
     */
    private VentasCobrosResponse mSalesComision = null;
    private VentasCobrosResponse mSalesSinComision = null;
    private VentasCobrosResponse mSalesTodoComision = null;
    private VentasCobrosResponse mOriginalSales = null;
    private SalesAdapter mAdapter;
    private RelativeLayout mRelativeNoSales;

    private Spinner mSpnVendedor;
    private ImageView mImgSwitch;
    private LinearLayout mLinearTabVentas, mLinearTabCobros, mLinearTabComparativo, mLinearSalesTitles, mLinearChargesTitles, mLinearComparativeTitles,mLinearComisiones;
    private TextView mTxtVentas, mTxtCobros, mTxtComparativo;
    private LinearLayout mLinearSellerFilter;
    private Button mBtnComision, mBtnSinComision, mBtnTodo;
    /**
     * Currency code handed to the adapter. The switch icon toggles it between "ARS" and "USD".
     */
    private String mCurrency = "ARS";
    private String mComision = "COMISION";

    /**
     * Tab index passed to SalesAdapter: 0 for Ventas, 1 for Cobros, 2 for Comparativo. It starts
     * at 0.
     */
    private int mSalesType;

    /**
     * Seller lookup keyed by trimmed name. It stays null when the config has no sellers.
     */
    private HashMap<String, Vendedor> mVendedoresMap;

    List<String> mVendedoresList = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Set by onUserInteraction and never cleared here. It filters out the spinner's selection
     * callback that fires before the user has touched the screen.
     */
    private boolean userIsInteracting;

    /**
     * Wires views and listeners before the login check, so a redirected launch still has working
     * listeners. Only a logged-in launch reads the intent data, shows it, and builds the drawer
     * and seller filter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventas_cobros);

        mRecyclerSales = findViewById(R.id.recyclerSales);
        mRelativeNoSales = findViewById(R.id.relativeNoSales);

        mSpnVendedor = findViewById(R.id.spnVendedor);
        mImgSwitch = findViewById(R.id.imgSwitch);


        mTxtVentas = findViewById(R.id.txtVentas);
        mTxtCobros = findViewById(R.id.txtCobros);
        mTxtComparativo = findViewById(R.id.txtComparativo);

        mLinearTabVentas = findViewById(R.id.linearTabVenta);
        mLinearTabCobros = findViewById(R.id.linearTabCobros);
        mLinearTabComparativo = findViewById(R.id.linearTabComparativo);
        mLinearSalesTitles = findViewById(R.id.linearSalesTitles);
        mLinearChargesTitles = findViewById(R.id.linearChargesTitles);
        mLinearComparativeTitles = findViewById(R.id.linearComparativeTitles);
        mLinearSellerFilter = findViewById(R.id.linear_seller_filter);

        mBtnComision = findViewById(R.id.btnComision);
        mBtnSinComision = findViewById(R.id.btnSinComision);
        mBtnTodo = findViewById(R.id.btnTodo);

        mFrameWait = findViewById(R.id.frame_wait);
        mLinearComisiones = findViewById(R.id.linearComisiones);

        // The tab views are null-checked, but the switch icon and the three commission buttons
        // below are assumed to exist in the layout.
        if(mTxtVentas != null){
            mTxtVentas.setOnClickListener(this);
        }
        if(mLinearTabVentas != null){
            mLinearTabVentas.setOnClickListener(this);
        }

        if(mTxtCobros != null){
            mTxtCobros.setOnClickListener(this);
        }
        if(mLinearTabCobros != null){
            mLinearTabCobros.setOnClickListener(this);
        }

        if(mTxtComparativo != null){
            mTxtComparativo.setOnClickListener(this);
        }
        if(mLinearTabComparativo != null){
            mLinearTabComparativo.setOnClickListener(this);
        }


        mImgSwitch.setOnClickListener(this);
        mBtnComision.setOnClickListener(this);
        mBtnSinComision.setOnClickListener(this);
        mBtnTodo.setOnClickListener(this);

        if (shouldLogin())
            return;

        // A response passed in by the caller is shown at once, without a network call. It is
        // treated as the "con comisión" cache.
        mSales = getIntent().getParcelableExtra("KEY_SALES");

        if (mSales != null && mSales.getVentas_cobros() != null) {
            mSalesComision = mSales;
            showRecycler();
        }

        setupNavigationDrawer();
        initialize();
    }

    /**
     * Resets the currency to ARS, then fills the seller spinner and decides whether the filter row
     * is visible.
     */
    private void initialize() {
        mCurrency = "ARS";
        buildVendedoresSpinner();
        checkIfShouldShowSellerFilter();
    }



    private void checkIfShouldShowSellerFilter() {

        UserPermission userPermission = UserController.getInstance().getUserPermission();
        // With no permission or an empty administration flag, the method returns early and the
        // filter row keeps its layout-defined visibility.
        if (userPermission == null || StringHelper.isEmpty(userPermission.getAdministracion())) {
            return;
        }

        // Only the exact string "1" shows the seller filter. Any other value, such as "0" or " 1",
        // hides it.
        if(userPermission.getAdministracion().compareTo("1") == 0){
            mLinearSellerFilter.setVisibility(View.VISIBLE);
        }else {
            mLinearSellerFilter.setVisibility(View.GONE);
        }
    }

    /**
     * Also registers the selection listener, even when no sellers were loaded and the spinner
     * therefore has no adapter.
     */
    private void buildVendedoresSpinner() {

        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getVendedores() != null && config.getVendedores().size() > 0) {

            mVendedoresMap = new HashMap<>();

            mVendedoresList.add("TODOS");
            for (Vendedor vendedor : config.getVendedores()) {
                if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre())) {
                    // Names are trimmed before use as keys. Two sellers with the same trimmed name
                    // give two list entries that both map to the last seller.
                    mVendedoresMap.put(vendedor.getNombre().trim(), vendedor);
                    mVendedoresList.add(vendedor.getNombre().trim());
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.item_spinner_media, mVendedoresList);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);

            mSpnVendedor.setAdapter(adapter);
            if (!userIsInteracting) {
                mSpnVendedor.setSelection(0);
            }
        }


        mSpnVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only reload for selections made by the user, not the initial one
                if (userIsInteracting) {
                    // Drops every cached response so that data from the previously chosen seller
                    // cannot be reused.
                    mSalesComision = null;
                    mOriginalSales = null;
                    mSalesSinComision = null;
                    mSalesTodoComision = null;
                    Vendedor vendedor = mVendedoresMap.get(mVendedoresList.get(i));
                    if (vendedor != null) {
                        getSales(vendedor.getUsuario(), mComision);
                    } else {
                        getSales(null, mComision);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows the progress indicator, requests data for the given seller user (null means all) and
     * commission mode, then stores and shows the result on the UI thread. On a network failure it
     * offers a retry dialog that repeats the same call.
     */
    public void getSales(String vendedor, final String comision) {

        mFrameWait.setBackground(null);
        showProgress();
        UserController.getInstance().onVentasCobros(UserController.getInstance().getUser(), vendedor, null, comision, new SMResponse<VentasCobrosResponse>() {

            @Override
            public void onSuccess(final VentasCobrosResponse response, int code) {

                // If the response reports an error that checkErrors flags, the app logs in again
                // and returns without hiding the progress indicator.
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                // The callback may run off the main thread, so all view work is posted to the UI
                // thread.
                runOnUiThread(()->{

                    hideProgress();
                    if (response != null) {
                        // The comparisons are case-sensitive. A value such as "COMISION" matches
                        // none of them, and the response then only replaces mSales.
                        if(comision != null && comision.compareTo("con_comision") == 0 ){
                            mSalesComision = response;
                        } else if (comision != null && comision.compareTo("sin_comision") == 0 ){
                            mSalesSinComision = response;
                        } else if (comision != null && comision.compareTo("todo") == 0 ){
                            mSalesTodoComision = response;
                        }
                        mSales = response;
                        showRecycler();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry closure captures the original vendedor and comision, so changes
                    // made to mComision afterwards do not affect the retried request.
                    DialogHelper.reintentar(VentasCobrosActivity.this, view -> getSales(vendedor, comision));
                });
            }
        });
    }

    /**
     * Does nothing while mSales or its getVentas_cobros() is null. The layout manager and
     * adapter are rebuilt on every call, because SalesAdapter receives mSalesType, mCurrency and
     * mComision only in its constructor.
     */
    private void showRecycler() {

        if (mSales == null || mSales.getVentas_cobros() == null) {
            return;
        }

        mRelativeNoSales.setVisibility(View.GONE);
        mRecyclerSales.setVisibility(View.VISIBLE);

        mRecyclerSales.setHasFixedSize(true);
        // The arguments are one span and orientation 1, which is
        // StaggeredGridLayoutManager.VERTICAL, giving a single vertical column.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, 1);
        mRecyclerSales.setLayoutManager(mLayoutManager);

        mAdapter = new SalesAdapter(mSales.getVentas_cobros(), this, mSalesType, mCurrency, mComision);
        mRecyclerSales.setAdapter(mAdapter);

        mAdapter.mCallBack = (cobro, view) -> {

            Bundle bd = new Bundle();
            // The period key joins the item's year and month with a hyphen.
            bd.putString("KEY_COMISSION_PAYMENTS_PERIOD", cobro.getAnio() + "-" + cobro.getMes());

            User user = UserController.getInstance().getUser();
            // A user flagged as a seller (vendedor == 1) adds their own username to the bundle,
            // while other users add no seller key.
            if (user.vendedor == 1) {
                bd.putString("KEY_VENDEDOR", user.usuario);
            }

        };

        // The progress indicator is hidden here as well, so redraws triggered after a fetch also
        // clear it.
        hideProgress();

    }

    /**
     * Returning true makes the inflated main menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Only the container is null-checked. If it is non-null, the text and title views must be
     * non-null too.
     */
    private void setInactiveStyle(LinearLayout linear, TextView text, View salesTitles){

        if(linear != null){
            linear.setBackgroundColor(getResources().getColor(R.color.gray));
            text.setTextColor(getResources().getColor(R.color.gray80));
            salesTitles.setVisibility(View.GONE);
            text.setTypeface(null, Typeface.NORMAL);
        }

    }

    /**
     * Has no null checks, so all three views must exist. It is used for the tab that was just
     * clicked.
     */
    private void setActiveStyle(LinearLayout linear, TextView text, View salesTitles){
        linear.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        text.setTextColor(getResources().getColor(R.color.white));
        salesTitles.setVisibility(View.VISIBLE);
        text.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Highlights the button whose resource text matches comision (ignoring case), greys out the
     * other two and records the matching mode key. It then redraws the current data without
     * fetching. If nothing matches, mComision and the button styles stay as they were, but the
     * list is still rebuilt.
     */
    private void setComisionButonsStyle(String comision)  {

        if(comision.compareToIgnoreCase(getResources().getString(R.string.comision)) == 0){
            mBtnComision.setTextColor(getResources().getColor(R.color.white));
            mBtnComision.setBackground(getResources().getDrawable(R.drawable.comision_green));
            mBtnSinComision.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBtnSinComision.setTextColor(getResources().getColor(R.color.gray80));
            mBtnTodo.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBtnTodo.setTextColor(getResources().getColor(R.color.gray80));

            mComision="COMISION";
        }


        if(comision.compareToIgnoreCase(getResources().getString(R.string.sin_comision)) == 0){
            mBtnSinComision.setTextColor(getResources().getColor(R.color.white));
            mBtnSinComision.setBackground(getResources().getDrawable(R.drawable.sin_comision_red));
            mBtnComision.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBtnComision.setTextColor(getResources().getColor(R.color.gray80));
            mBtnTodo.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBtnTodo.setTextColor(getResources().getColor(R.color.gray80));

            mComision = "SIN_COMISION";
        }

        if(comision.compareToIgnoreCase(getResources().getString(R.string.comision_todo)) == 0){
            mBtnTodo.setTextColor(getResources().getColor(R.color.white));
            mBtnTodo.setBackground(getResources().getDrawable(R.drawable.todo_comision_blue));
            mBtnSinComision.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBtnSinComision.setTextColor(getResources().getColor(R.color.gray80));
            mBtnComision.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBtnComision.setTextColor(getResources().getColor(R.color.gray80));

            mComision="TODO_COMISION";
        }

        showRecycler();
    }

    /**
     * Every branch changes only local state (tab, currency or commission mode) and then rebuilds
     * the list from the current mSales.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearTabVenta: // Ventas
            case R.id.txtVentas: {
                // On the Ventas tab the commission bar is shown only on tablets. The Cobros and
                // Comparativo tabs always show it.
                mLinearComisiones.setVisibility(ResourcesHelper.isTablet(VentasCobrosActivity.this) ? View.VISIBLE : View.GONE);
                mSalesType = 0;
                setInactiveStyle(mLinearTabCobros, mTxtCobros, mLinearChargesTitles);
                setInactiveStyle(mLinearTabComparativo, mTxtComparativo, mLinearComparativeTitles);
                setActiveStyle(mLinearTabVentas, mTxtVentas, mLinearSalesTitles);
                showRecycler();
                break;
            }
            case R.id.linearTabCobros: // Cobros
            case R.id.txtCobros: {
                mLinearComisiones.setVisibility(View.VISIBLE);
                mSalesType = 1;
                setInactiveStyle(mLinearTabVentas, mTxtVentas, mLinearSalesTitles);
                setInactiveStyle(mLinearTabComparativo, mTxtComparativo, mLinearComparativeTitles);
                setActiveStyle(mLinearTabCobros, mTxtCobros, mLinearChargesTitles);
                showRecycler();
                break;
            }
            case R.id.linearTabComparativo: // Comparativo
            case R.id.txtComparativo: {
                mLinearComisiones.setVisibility(View.VISIBLE);
                mSalesType = 2;
                setInactiveStyle(mLinearTabCobros, mTxtCobros, mLinearChargesTitles);
                setInactiveStyle(mLinearTabVentas, mTxtVentas, mLinearSalesTitles);
                setActiveStyle(mLinearTabComparativo, mTxtComparativo, mLinearComparativeTitles);
                showRecycler();
                break;
            }

            case R.id.imgSwitch: // Change Currency

                // Nothing happens while the switch icon has no drawable. Otherwise each tap flips
                // ARS to USD or back and swaps the icon to match.
                if (mImgSwitch != null && mImgSwitch.getDrawable() != null) {

                    if (mCurrency == "ARS") {
                        mImgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_usd));
                        mCurrency = "USD";
                    } else {
                        mImgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_ars));
                        mCurrency = "ARS";
                    }

                    showRecycler();
                }
                break;

            case R.id.btnComision :

                setComisionButonsStyle(getResources().getString(R.string.comision));
                break;

            case R.id.btnSinComision:
                setComisionButonsStyle(getResources().getString(R.string.sin_comision));
                break;

            case R.id.btnTodo:
                setComisionButonsStyle(getResources().getString(R.string.comision_todo));
                break;
        }
    }

    /**
     * Android calls this for every touch, key or trackball event sent to the activity, not just
     * for spinner taps. After the first such event, any spinner selection triggers a fetch.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }
}
