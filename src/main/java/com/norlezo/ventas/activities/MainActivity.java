/*
 * Runs the home dashboard. onCreate binds the views and decides, from cached data and a stored
 * timestamp, whether to show the loading screen; initialize then starts a user check whose reply
 * triggers getAllData, which either fetches each reference dataset or marks it ready from the
 * controllers' caches. Each fetch callback here sets its own ready flag before
 * refreshProgressStatusMessage and hideLoadingBasicData run, on a network failure as well as on an
 * error-free reply, so each dataset reports back whatever its outcome. buildHome fills rows whose
 * figures and visibility depend on whether the user is a seller or an admin. A shared PDF is
 * routed to the screen named by a stored origin key, and taps open list screens with filter
 * bundles.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.CajaUsuariosResponse;
import com.norlezo.ventas.api.response.HomeResponse;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.api.response.StockGeneralResponse;
import com.norlezo.ventas.api.response.UsuarioResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Gasto;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.PagoPendiente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.services.CheckNotificationService;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.io.IOException;

/**
 * The activity is its own click listener: onClick dispatches by view id for every row, label and
 * button registered in onCreate and initialize, then hands the view to the base class too.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * In this class the dashboard rows are only ever switched to VISIBLE, except mRowPrize, which
     * buildHome can also hide; anything not switched keeps the visibility the layout gives it.
     */
    private LinearLayout mTableCajas, mRowCommissions, mRowPendingCharges, mRowPendingDeliveries, mRowSales, mRowSales30, mRowOrdersToConfirm, mRowRejectedChecks, mRowPrize, mRowDollarPrize;
    private TextView mTxtCommissions, mTxtPrize, mTxtDollarPrize, mTxtCurrency, mTxtPendingCharges, mTxtOrdersToConfirm, mTxtPendingChargesCount, mTxtRejectedChecks, mTxtRejectedChecksCount;
    private TextView mTxtPendingDeliveries, mTxtInfoPedidos, mTxtPendingPaymentsTitle, mTxtC1, mTxtC2, mTxtC3, mTxtMyPrizeTitle, mTxtPrizeMM;
    private TextView mTxtOrders30, mTxtOrders60, mTxtStock, mTxtSales30;
    /**
     * Set on the first user interaction and never cleared in this class, so once the user has
     * touched the screen, every later onResume hides the progress views.
     */
    private boolean userIsInteracting;
    private Button mBtnNewOrder, mBtnNewBudget, mBtnOrders, mBtnBudgets;
    private CustomEditText mEdtSearchOrder;
    private SwipeRefreshLayout mRefresh;
    /**
     * Read from the launching intent's KEY_CLASS_NAME extra; checkIfShouldRedirect uses it to open
     * a second activity on top of this one.
     */
    private String mRedirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("ERROR", "HIDE ONCREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.item_home));

        // Returning here leaves every view field below unbound, so none of the setup that follows
        // may run when a login is required.
        if(shouldLogin())
            return;

        mTableCajas = findViewById(R.id.tableCajas);
        mRowCommissions = findViewById(R.id.rowCommissions);
        mTxtCommissions = findViewById(R.id.txtCommissions);
        mRowPrize = findViewById(R.id.rowPrize);
        mTxtPrize = findViewById(R.id.txtPrize);
        mRowDollarPrize = findViewById(R.id.rowDollarPrize);
        mTxtDollarPrize = findViewById(R.id.txtDollarPrize);
        mRowPendingCharges = findViewById(R.id.rowPendingCharges);
        mTxtCurrency = findViewById(R.id.txtCurrency);
        mTxtPendingCharges = findViewById(R.id.txtPendingCharges);
        mTxtPendingChargesCount = findViewById(R.id.txtPendingChargesCount);
        mRowRejectedChecks = findViewById(R.id.rowRejectedChecks);
        mTxtRejectedChecks = findViewById(R.id.txtRejectedChecks);
        mTxtRejectedChecksCount = findViewById(R.id.txtRejectedChecksCount);
        mRowPendingDeliveries = findViewById(R.id.rowPendingDeliveries);
        mTxtPendingDeliveries = findViewById(R.id.txtPendingDeliveries);
        mRowOrdersToConfirm = findViewById(R.id.rowOrdersToConfirm);
        mTxtOrdersToConfirm = findViewById(R.id.txtOrdersToConfirm);
        mTxtPendingPaymentsTitle = findViewById(R.id.txtPendingPaymentsTitle);
        mTxtInfoPedidos = findViewById(R.id.txtInfoPedidos);
        mFrameInit = findViewById(R.id.frame_init);
        mTxtC1 = findViewById(R.id.txtC1);
        mTxtC2 = findViewById(R.id.txtC2);
        mTxtC3 = findViewById(R.id.txtC3);
        mTxtStock = findViewById(R.id.txtStock);
        mRowSales = findViewById(R.id.rowSales);
        mTxtOrders30 = findViewById(R.id.txtOrders30);
        mTxtOrders60 = findViewById(R.id.txtOrders60);
        mRowSales30 = findViewById(R.id.rowSales30);
        mTxtSales30 = findViewById(R.id.txtSales30);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mBtnOrders = findViewById(R.id.btnOrders);
        mBtnNewOrder = findViewById(R.id.btnNewOrder);
        mBtnNewBudget = findViewById(R.id.btnNewBudget);
        mBtnBudgets = findViewById(R.id.btnBudgets);
        mEdtSearchOrder = findViewById(R.id.edtSearchOrder);
        mTxtMyPrizeTitle = findViewById(R.id.txtMyPrizeTitle);
        mTxtPrizeMM = findViewById(R.id.txtPrizeMM);
        // Null when the intent carries no such extra; checkIfShouldRedirect treats null and empty
        // alike and does nothing.
        mRedirect = getIntent().getStringExtra("KEY_CLASS_NAME");

        // mBtnBudgets is not registered here; it only gets this listener in the delayed block
        // further down, and only when the new-budget button ends up hidden.
        mRowPendingDeliveries.setOnClickListener(this);
        mRowOrdersToConfirm.setOnClickListener(this);
        mRowSales.setOnClickListener(this);
        mBtnOrders.setOnClickListener(this);
        mBtnNewOrder.setOnClickListener(this);
        mRowCommissions.setOnClickListener(this);
        mBtnNewBudget.setOnClickListener(this);
        mTxtPendingPaymentsTitle.setOnClickListener(this);
        mTxtOrders30.setOnClickListener(this);
        mTxtOrders60.setOnClickListener(this);
        mTxtStock.setOnClickListener(this);
        mTxtInfoPedidos.setOnClickListener(this);
        mTxtMyPrizeTitle.setOnClickListener(this);
        mRowSales30.setOnClickListener(this);
        mRowPrize.setOnClickListener(this);

        // The handler is created on the main thread, so showProgressInit runs on the UI thread 300
        // ms after onCreate, after the layout has had a chance to draw.
        new Handler().postDelayed(this::showProgressInit, 300);

        // The loading screen is shown only when getAllData will actually fetch something. Each
        // fetch, or each cached branch, then reports back through the ready flags. With the basic
        // data cached the notification check starts at once (else when the loading screen closes).
        if(checkIfShouldGetAllData())
            showLoadingBasicData();
        else
            startService(new Intent(this, CheckNotificationService.class));

        // initialize must come after the loading-screen decision above: it calls
        // checkIfisHashAvalible, whose reply is what starts getAllData and the ready-flag
        // callbacks.
        initialize();

        setupNavigationDrawer();

        // Decides between the commissions row and the prize row from the stored permissions; it
        // has to run before buildHome, which reads mRowPrize's visibility when choosing the 30-day
        // sales row.
        checkIfShouldShowCommissions();

        checkIfShouldShowCash();

        setItemDefaultSelected(0);

        // Runs after the drawer and the views are set up, so the redirected activity opens on top
        // of a fully built home screen.
        checkIfShouldRedirect();

        // Either starts the pending-payments fetch or marks that flag ready at once, so the
        // loading screen never waits on a section the user cannot see.
        checkIfShouldShowPendingPayments();

        // After 3000 ms, when checkIfCanViewAction has had time to apply permissions, the action
        // buttons are settled: with new-budget hidden both list buttons appear and budgets gets
        // its listener, otherwise only the orders button is shown.
        new Handler().postDelayed(() -> {
            checkIfCanViewAction(mBtnNewOrder);
            checkIfCanViewAction(mBtnNewBudget);
            if(mBtnNewBudget.getVisibility() == View.GONE){
                mBtnBudgets.setVisibility(View.VISIBLE);
                mBtnOrders.setVisibility(View.VISIBLE);
                mBtnBudgets.setOnClickListener(this);
            }
            else{
                mBtnOrders.setVisibility(View.VISIBLE);
            }
        },3000);

        checkIfHaveSharedFile();
    }

    /**
     * Validates the stored user with the server before any data load. An error in the reply sends
     * the user to reLogin and getAllData never runs; a clean reply starts getAllData on the UI
     * thread.
     */
    public void checkIfisHashAvalible() {
        UserController.getInstance().onUser(UserController.getInstance().getUser(), new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int httpCode) {
                runOnUiThread(() -> {
                    // checkErrors returning true means the reply's error is one that requires
                    // logging in again, so nothing else is loaded in that case.
                    if (checkErrors(response.getError())) {
                        reLogin();
                    } else {
                        getAllData();
                    }
                });
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                // On network failure a log entry is written and getAllData still runs, so every
                // step reports back through its ready flag.
                Log.e("ERROR checkIfisHashAvalible", "ERROR onFailure" + errorException.getMessage());
                runOnUiThread(() -> getAllData());
            }
        });
    }

    /**
     * For each dataset, either starts its request or, when the controller already holds it, sets
     * the matching ready flag and reports back straight away. Both paths end in
     * refreshProgressStatusMessage and hideLoadingBasicData, so cached and fetched datasets are
     * counted the same way by the loading screen.
     */
    private void getAllData() {
        long lastConfig = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CONFIG");
        // A missing config, or one stored with an error, is fetched again without touching the
        // timestamp, so lastConfig can stay 0 and checkIfShouldGetAllData keeps asking for a full
        // load.
        if(UserController.getInstance().getConfig() == null || UserController.getInstance().getConfig().getError() != null) {
            getConfig();
        }
        else if (lastConfig != 0 && (System.currentTimeMillis() - lastConfig) <= 43200000L){
            mIsConfigReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        } else {
            // The timestamp is written before the request goes out, so the 12-hour window starts
            // at the request and does not depend on how the reply turns out.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_CONFIG", System.currentTimeMillis());
            getConfig();
        }

        // Only the home block also renders: with a usable cached home, buildHome draws the
        // dashboard at once instead of waiting for getHome.
        if(UserController.getInstance().getHome() == null || UserController.getInstance().getHome().getError() != null) {
            getHome();
        }
        else{
            mIsHomeReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
            buildHome();
        }

        if(OrderController.getInstance().getmStockGeneral() == null) {
            getStockGeneral();
        }
        else{
            mIsStockGeneralReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        // Refetches when the general list is missing or, for a seller (vendedor == 1), when the
        // seller's own list is missing; a seller gets two requests, the general list and the
        // seller list.
        if(OrderController.getInstance().getmClientes() == null || (UserController.getInstance().getUser().vendedor == 1 && OrderController.getInstance().getmClientesBySeller() == null)) {
            getAllClientes(false);
            if (UserController.getInstance().getUser().vendedor == 1)
                getAllClientes(true);
        }
        else{
            mAllClientesReady = true;
            refreshProgressStatusMessage();
            // For a seller the status message is refreshed a second time, matching the second
            // client-list request made in the fetch branch, while only mAllClientesReady is set.
            if (UserController.getInstance().getUser().vendedor == 1)
                refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if(OrderController.getInstance().getmProductos() == null) {
            getAllProductos();
        }
        else{
            mIsAllProductosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if(UserController.getInstance().getCajaPermisos() == null) {
            getBoxPermissions();
        }
        else{
            mIsCajasPermisosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if(PaymentController.getInstance().getCajas() == null) {
            getCajas();
        }
        else{
            mIsCajasReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if(UserController.getInstance().getCajaUsuarios() == null) {
            getCajaUsuarios();
        }
        else{
            mIsCajaUsuariosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if(UserController.getInstance().getBanks() == null) {
            getBancos();
        }
        else{
            mIsBancosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }
    }

    /**
     * True when any cached dataset is missing, the config or home holds an error, no config
     * timestamp was ever stored (0), or the stamp is older than 12 hours. The seller's own client
     * list is not part of this check.
     */
    private boolean checkIfShouldGetAllData(){
        long lastConfig = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CONFIG");
        return UserController.getInstance().getConfig() == null ||
                UserController.getInstance().getConfig().getError() != null ||
                UserController.getInstance().getHome() == null ||
                UserController.getInstance().getHome().getError() != null ||
                OrderController.getInstance().getmClientes() == null ||
                OrderController.getInstance().getmProductos() == null ||
                OrderController.getInstance().getmStockGeneral() == null ||
                UserController.getInstance().getCajaPermisos() == null ||
                PaymentController.getInstance().getCajas() == null ||
                UserController.getInstance().getCajaUsuarios() == null ||
                UserController.getInstance().getBanks() == null ||
                lastConfig == 0 ||
                System.currentTimeMillis() - lastConfig > 43200000L;
    }

    /**
     * Handles a file shared into the app. A stored origin key says which screen started the scan,
     * and the matching stored entity is rebuilt from JSON and forwarded with the file's URI.
     */
    private void checkIfHaveSharedFile(){
        long lastPDFChange = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CHANGE_PDF");
        long actualTime = System.currentTimeMillis();

        if(getIntent() != null) {
            // Acts only for MIME types containing "pdf", such as application/pdf, and at most once
            // every 5000 ms: a second launch 3,000 ms after the first is ignored.
            if(!StringHelper.isEmpty(getIntent().getType()) && getIntent().getType().contains("pdf") && (lastPDFChange == 0 || (actualTime - lastPDFChange) > 5000)){
                // The new stamp is stored before routing, so a repeated delivery of the same
                // intent within the next five seconds falls through without navigating twice.
                StorageHelper.getInstance().putLongPreferences("KEY_LAST_CHANGE_PDF",actualTime);

                Bundle params = new Bundle();
                params.putParcelable("KEY_PDF_URI",getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
                // The origin key picks the destination below; a key matching no case leaves the
                // shared file unused and nothing is opened.
                String camScannerFrom = StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM");

                switch (camScannerFrom) {
                    // In each case a stored entity that is empty, fails to parse or parses to null
                    // is simply left out of the bundle; navigation still happens with only the PDF
                    // URI and any marker strings.
                    case "KEY_CAM_SCANNER_FROM_NEW_PURCHASE": {
                        String compraString = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                        if (!StringHelper.isEmpty(compraString)) {
                            try {
                                Compra compra = new Gson().fromJson(compraString, Compra.class);
                                if (compra != null) {
                                    params.putParcelable("KEY_PURCHASE", compra);
                                }
                            } catch (Exception e) {
                            }
                        }

                        IntentHelper.goToPaymentInvoive(this, params);
                        break;
                    }

                    // Same stored purchase as the case above, but goes to the no-invoice payment
                    // screen with a marker string telling it to start a new purchase
                    // automatically.
                    case "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE": {
                        String compraString = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                        if (!StringHelper.isEmpty(compraString)) {
                            try {
                                Compra compra = new Gson().fromJson(compraString, Compra.class);
                                if (compra != null) {
                                    params.putParcelable("KEY_PURCHASE", compra);
                                }
                            } catch (Exception e) {
                            }
                        }

                        params.putString("KEY_AUTO_NEW_PURCHASE_NO", "KEY_AUTO_NEW_PURCHASE_NO");
                        IntentHelper.goToPaymentWithoutInvoive(this, params);
                        break;
                    }

                    // Reads a different preference, KEY_NO_INVOICE_DETAIL, parses it as a Gasto,
                    // and still forwards it under KEY_PURCHASE along with the auto-edit marker.
                    case "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT": {
                        String compraString = StorageHelper.getInstance().getPreferences("KEY_NO_INVOICE_DETAIL");
                        if (!StringHelper.isEmpty(compraString)) {
                            try {
                                Gasto compra = new Gson().fromJson(compraString, Gasto.class);
                                if (compra != null) {
                                    params.putParcelable("KEY_PURCHASE", compra);
                                }
                            } catch (Exception e) {
                            }
                        }

                        params.putString("KEY_AUTO_EDIT_PURCHASE_NO_INVOICE", "KEY_AUTO_EDIT_PURCHASE_NO_INVOICE");
                        IntentHelper.goToPaymentWithoutInvoiveEdit(this, params);
                        break;
                    }

                    // Unlike the new-purchase case, the same stored purchase goes under
                    // KEY_INVOICE_DETAIL, the key the invoice detail screen receives.
                    case "KEY_CAM_SCANNER_FROM_INVOICE_EDIT": {
                        String compraString = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                        if (!StringHelper.isEmpty(compraString)) {
                            try {
                                Compra compra = new Gson().fromJson(compraString, Compra.class);
                                if (compra != null) {
                                    params.putParcelable("KEY_INVOICE_DETAIL", compra);
                                }
                            } catch (Exception e) {
                            }
                        }

                        IntentHelper.goToInvoiceDetailWithParams(this, params);
                        break;
                    }

                    // Also forwards the purchase under KEY_INVOICE_DETAIL, plus the auto-edit
                    // marker, but opens the purchase invoice screen instead.
                    case "KEY_CAM_SCANNER_FROM_PURCHASE_EDIT": {
                        String compraString = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                        if (!StringHelper.isEmpty(compraString)) {
                            try {
                                Compra compra = new Gson().fromJson(compraString, Compra.class);
                                if (compra != null) {
                                    params.putParcelable("KEY_INVOICE_DETAIL", compra);
                                }
                            } catch (Exception e) {
                            }
                        }

                        params.putString("KEY_AUTO_EDIT_PURCHASE", "KEY_AUTO_EDIT_PURCHASE");
                        IntentHelper.goToPurchaseInvoice(this, params);
                        break;
                    }

                    // Bank-payment and financing scans share this path: the stored payment and
                    // order are restored and KEY_FROM records which of the two origin keys started
                    // it.
                    case "KEY_CAM_SCANNER_FROM_PAGOBANCO":
                    case "KEY_CAM_SCANNER_FROM_FINANCIERA": {
                        String string = StorageHelper.getInstance().getPreferences("KEY_PAYMENT");
                        String stringOrder = StorageHelper.getInstance().getPreferences("ORDER");
                        if (!StringHelper.isEmpty(string)) {
                            try {
                                Pago pago = new Gson().fromJson(string, Pago.class);
                                if (pago != null) {
                                    params.putParcelable("KEY_PAYMENT", pago);
                                }
                                // KEY_FROM is put only when a payment string was stored and
                                // parsing did not throw, so an empty payment preference also
                                // leaves out the origin.
                                params.putString("KEY_FROM", camScannerFrom.contains("KEY_CAM_SCANNER_FROM_PAGOBANCO") ? "KEY_CAM_SCANNER_FROM_PAGOBANCO" : "KEY_CAM_SCANNER_FROM_FINANCIERA");
                            } catch (Exception e) {
                            }
                        }

                        if (!StringHelper.isEmpty(stringOrder)){
                            try {
                                Pedido pedido = new Gson().fromJson(stringOrder, Pedido.class);
                                if (pedido != null) {
                                    params.putParcelable("ORDER", pedido);
                                }
                            } catch (Exception e) {
                            }
                        }


                        IntentHelper.goToPayment(this, false, params);
                        break;
                    }

                    // Restores the payment being edited and tags KEY_FROM with the edit origin; no
                    // order is forwarded in this case.
                    case "KEY_CAM_SCANNER_FROM_PAGO_EDIT": {
                        String string = StorageHelper.getInstance().getPreferences("KEY_PAYMENT");
                        if (!StringHelper.isEmpty(string)) {
                            try {
                                Pago pago = new Gson().fromJson(string, Pago.class);
                                if (pago != null) {
                                    params.putParcelable("KEY_PAYMENT", pago);
                                }
                                params.putString("KEY_FROM", "KEY_CAM_SCANNER_FROM_PAGO_EDIT");
                            } catch (Exception e) {
                            }
                        }

                        IntentHelper.goToPagos(this, params);
                        break;
                    }

                    // Restores both the delivery note and its order from separate preferences;
                    // each is added on its own, so one failing to parse does not drop the other.
                    case "KEY_CAM_SCANNER_FROM_NEW_REMITO": {
                        String remitoString = StorageHelper.getInstance().getPreferences("KEY_REMITO");
                        String orderString = StorageHelper.getInstance().getPreferences("ORDER");
                        if (!StringHelper.isEmpty(remitoString)) {
                            try {
                                Remito remito = new Gson().fromJson(remitoString, Remito.class);
                                if (remito != null) {
                                    params.putParcelable("KEY_REMITO", remito);
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (!StringHelper.isEmpty(orderString)) {
                            try {
                                Pedido pedido = new Gson().fromJson(orderString, Pedido.class);
                                if (pedido != null) {
                                    params.putParcelable("ORDER", pedido);
                                }
                            } catch (Exception e) {
                            }
                        }

                        IntentHelper.goToRemito(this, params);
                        break;
                    }

                    // Reads the delivery note from KEY_REMITO_JSON, not KEY_REMITO as the
                    // new-remito case does, and always adds the edit origin marker.
                    case "KEY_CAM_SCANNER_FROM_EDIT": {
                        String remitoString = StorageHelper.getInstance().getPreferences("KEY_REMITO_JSON");
                        if (!StringHelper.isEmpty(remitoString)) {
                            params.putParcelable("KEY_REMITO", new Gson().fromJson(remitoString, Remito.class));
                        }
                        params.putString("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_EDIT");
                        IntentHelper.goToRemitoAll(this, params);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The two rows exclude each other: the commissions flag (comisiones == 1) wins, and the prize
     * row is considered only when it is off and premios equals "1".
     */
    public void checkIfShouldShowCommissions()
    {
        UserPermission userPermission = UserController.getInstance().getUserPermission();

        if(userPermission != null && userPermission.getComisiones() == 1){
            mRowCommissions.setVisibility(View.VISIBLE);
        } else if(userPermission != null && !StringHelper.isEmpty(userPermission.getPremios()) && userPermission.getPremios().compareTo("1") == 0){
            mRowPrize.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the activity named in mRedirect on top of this one, passing along all of this intent's
     * extras.
     */
    private void checkIfShouldRedirect()
    {
        if(!StringHelper.isEmpty(mRedirect)){
            try{
                // Takes the second whitespace-separated token, the shape of Class.toString():
                // "class com.example.Foo" yields "com.example.Foo". A value without a second token
                // or naming no class throws and is ignored.
                Class activity = Class.forName(mRedirect.split("\\s+")[1]);
                Intent i = new Intent(this,activity);
                i.putExtras(getIntent().getExtras());
                startActivity(i);
            }
            catch (Exception e){}
        }
    }

    /**
     * Pending payments are fetched for sellers (vendedor != 0), when no permissions are stored, or
     * when either pedidos_admin or pagos_verificar equals "1"; everyone else gets the section
     * hidden.
     */
    private void checkIfShouldShowPendingPayments()
    {
        User user = UserController.getInstance().getUser();
        UserPermission permissions = UserController.getInstance().getUserPermission();
        if(user.vendedor != 0 || permissions == null || permissions.getPedidos_admin().compareTo("1") == 0 || permissions.getPagos_verificar().compareTo("1") == 0)
            getPendingPayments();
        else{
            // Hiding the title, total and list together keeps the section fully gone, and the flag
            // is set here because no request will ever set it.
            LinearLayout mLinearPP = findViewById(R.id.linear_pp);
            RelativeLayout mRelativeTotal = findViewById(R.id.relative_info_total);
            mTxtPendingPaymentsTitle.setVisibility(View.GONE);
            mRelativeTotal.setVisibility(View.GONE);
            mLinearPP.setVisibility(View.GONE);
            mIsPendingPaymentsReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }
    }

    /**
     * Wires pull-to-refresh, the order-search box and the user check; called once from onCreate
     * after the loading-screen decision.
     */
    private void initialize() {
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearchOrder);
        // Pull-to-refresh skips all caches: it clears every ready flag and refetches each dataset
        // unconditionally, unlike getAllData.
        mRefresh.setOnRefreshListener(() -> {
            mIsConfigReady = false;
            mIsHomeReady = false;
            mIsStockGeneralReady = false;
            mAllClientesReady = false;
            mIsAllProductosReady = false;
            mIsCajasPermisosReady = false;
            mIsCajasReady = false;
            mIsCajaUsuariosReady = false;
            mIsBancosReady = false;
            mIsPendingPaymentsReady = false;
            // The loading screen is shown again only after all ten flags are cleared, so it waits
            // for a fresh report from every dataset.
            showLoadingBasicData();
            getConfig();
            getHome();
            getStockGeneral();
            getAllClientes(false);
            if (UserController.getInstance().getUser().vendedor == 1)
                getAllClientes(true);
            getAllProductos();
            getBoxPermissions();
            getCajas();
            getCajaUsuarios();
            getBancos();
            // Reuses the permission check, so for users without pending-payment access the flag is
            // set straight away instead of by a request.
            checkIfShouldShowPendingPayments();
        });

        mRowPendingCharges.setOnClickListener(this);
        mRowRejectedChecks.setOnClickListener(this);

        mEdtSearchOrder.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Search automatically once a numeric order id of 6+ digits is typed
                if(mEdtSearchOrder != null && mEdtSearchOrder.getText() != null) {
                    showHideClear();
                    // Example: typing "123456" searches once the sixth digit arrives; "12a456"
                    // hides the keyboard but is not a long, so no search runs.
                    if (mEdtSearchOrder.getText().toString().trim().length() >= 6) {
                        ResourcesHelper.hideKeyboard(MainActivity.this);
                        if (StringHelper.isLong(mEdtSearchOrder.getText().toString().trim())) {
                            getPedidoDetalle(mEdtSearchOrder.getText().toString().trim());
                        }
                    }
                }
            }
        });

        // Starts the chain that leads to getAllData; this runs whether or not the loading screen
        // was shown in onCreate.
        checkIfisHashAvalible();

        mEdtSearchOrder.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    // Clearing the text fires onTextChanged again, which calls showHideClear and
                    // removes the clear icon because the text is now empty.
                    mEdtSearchOrder.setText(Constantes.EMPTY);
                    break;
                default:
                    break;
            }
        });

        // Same rule as the text watcher, for the keyboard's done key: six or more characters, then
        // a search only if the text is a long.
        mEdtSearchOrder.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(mEdtSearchOrder.getText().toString().trim().length() >= 6) {
                    ResourcesHelper.hideKeyboard(this);
                    if(StringHelper.isLong(mEdtSearchOrder.getText().toString().trim())) {
                        getPedidoDetalle(mEdtSearchOrder.getText().toString().trim());
                    }
                }
                // The done action is consumed even when no search runs, so the keyboard's default
                // handling never happens for it.
                return true;
            }
            return false;
        });
    }

    /**
     * Shows the close icon on the right edge only while the box has text; the drawable click
     * listener treats that right edge as the clear button.
     */
    private void showHideClear(){
        if(mEdtSearchOrder != null && mEdtSearchOrder.getText().toString().length() > 0)
            mEdtSearchOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        else
            mEdtSearchOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Loads the clients with pending payments and renders up to five of them under the summary
     * total; an empty list shows the empty-state text instead.
     */
    public void getPendingPayments() {
        OrderController.getInstance().onPagosPendientes(UserController.getInstance().getUser(), new SMResponse<PagosPendientesResponse>() {
            @Override
            public void onSuccess(PagosPendientesResponse response, int httpCode) {
                // An error requiring login goes to reLogin without setting
                // mIsPendingPaymentsReady.
                if (checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        mIsPendingPaymentsReady = true;
                        hideLoadingBasicData();
                        refreshProgressStatusMessage();
                        if(response != null && response.getPagos_pendientes() != null) {
                            if(!response.getPagos_pendientes().isEmpty()) {
                                // Show at most 5 pending payments
                                int count = 5;
                                LinearLayout mLinearPP = findViewById(R.id.linear_pp);
                                // Old rows are removed first, so a pull-to-refresh replaces the
                                // list rather than adding to it.
                                mLinearPP.removeAllViews();
                                mLinearPP.setVisibility(View.VISIBLE);
                                findViewById(R.id.relative_info_total).setVisibility(View.VISIBLE);
                                findViewById(R.id.txtEmptyPendings).setVisibility(View.GONE);
                                for (PagoPendiente pp : response.getPagos_pendientes()) {
                                    if (pp != null) {
                                        if (count == 0) {
                                            break;
                                        }
                                        count--;

                                        View itemView = getLayoutInflater().inflate(R.layout.item_pending_payment_indicator, null);
                                        RelativeLayout mRelativeLayout = itemView.findViewById(R.id.relativeContent);
                                        TextView mTxtClienteNombre = itemView.findViewById(R.id.txtClienteNombre);
                                        // Each row carries its client's CUIT as a tag; the click
                                        // handler reads it back and opens the pending-payments
                                        // screen filtered by that client.
                                        mRelativeLayout.setTag(pp.getCuit());
                                        mRelativeLayout.setOnClickListener(v -> {
                                            String cuit = ((RelativeLayout) v).getTag().toString();
                                            Bundle params = new Bundle();
                                            params.putString("KEY_CLIENTE", cuit);
                                            IntentHelper.goToPendingPaymentsWithParams(MainActivity.this, params);
                                        });

                                        TextView mTxtQuantity = itemView.findViewById(R.id.txtQuantity);
                                        TextView mTxtTotalPagar = itemView.findViewById(R.id.txtTotalPagar);
                                        TextView mTxtPendingPaymentsCurrency = findViewById(R.id.txtPendingPaymentsCurrency);
                                        // These summary views belong to the activity, not the row,
                                        // so the total and order count are written again on every
                                        // pass with the same summary values.
                                        TextView mTxtPendingPaymentsTotal = findViewById(R.id.txtPendingPaymentsTotal);

                                        mTxtClienteNombre.setText(StringHelper.getValue(pp.getCliente()));
                                        mTxtQuantity.setText(pp.getPedidos());
                                        mTxtTotalPagar.setText(StringHelper.formatAmount(pp.getTotal()));

                                        mTxtPendingPaymentsCurrency.setText("USD ");
                                        mTxtPendingPaymentsTotal.setText(StringHelper.formatAmount(response.getResumen_pagos_pendientes().getTotal()));
                                        // Example: a summary with 12 orders reads "Total 12
                                        // pedido(s)".
                                        mTxtInfoPedidos.setText("Total " + response.getResumen_pagos_pendientes().getPedidos() + " pedido(s)");

                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        // pxToDp(16) gives the left and right inset of each row;
                                        // the top and bottom margins are 0.
                                        params.setMargins(ResourcesHelper.pxToDp(16), 0, ResourcesHelper.pxToDp(16), 0);
                                        itemView.setLayoutParams(params);

                                        mLinearPP.addView(itemView);
                                    }
                                }
                            } else {
                                showEmptyPendings();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                // On failure the flag is still set, so the loading screen can close, while the
                // section keeps whatever it showed before.
                mIsPendingPaymentsReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        });
    }

    /**
     * Only reports readiness; the reply body is not used here. Failure and an error-free reply are
     * treated alike.
     */
    public void getCajaUsuarios() {
        UserController.getInstance().onGetCajaUsuarios(UserController.getInstance().getUser(), new SMResponse<CajaUsuariosResponse>() {
            @Override
            public void onSuccess(CajaUsuariosResponse response, int httpCode) {
                if (checkErrors(response.getError())) {
                    reLogin();
                } else {
                    mIsCajaUsuariosReady = true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                mIsCajaUsuariosReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        });
    }

    /**
     * Hides the list and the total and shows the empty-state text; called when the reply holds an
     * empty list.
     */
    private void showEmptyPendings(){
        LinearLayout mLinearPP = findViewById(R.id.linear_pp);
        RelativeLayout mRelativeTotal = findViewById(R.id.relative_info_total);
        TextView mEmptyPendings = findViewById(R.id.txtEmptyPendings);
        mLinearPP.setVisibility(View.GONE);
        mRelativeTotal.setVisibility(View.GONE);
        mEmptyPendings.setVisibility(View.VISIBLE);
    }

    /**
     * Like the other reference loaders: an error needing login goes to reLogin, otherwise the flag
     * is set on the UI thread.
     */
    public void getBoxPermissions() {
        UserController.getInstance().onCajaPermisos(UserController.getInstance().getUser(), new SMResponse<CajaPermisosResponse>() {
            @Override
            public void onSuccess(CajaPermisosResponse response, int httpCode) {
                if (checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        mIsCajasPermisosReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                    });
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                mIsCajasPermisosReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        });
    }

    /**
     * The product list itself is not read here; only the readiness flag and loading status are
     * updated.
     */
    public void getAllProductos() {
        OrderController.getInstance().onGetProductos(UserController.getInstance().getUser(), new SMResponse<ProductosResponse>() {
            @Override
            public void onSuccess(ProductosResponse response, int httpCode) {
                if (checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        mIsAllProductosReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                    });
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                mIsAllProductosReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        });
    }

    /**
     * Loads the bank list; the flag is set on failure too so the loading screen does not wait on
     * it.
     */
    private void getBancos() {
        UserController.getInstance().onGetBancos(UserController.getInstance().getUser(), new SMResponse<BancosResponse>() {
            @Override
            public void onSuccess(BancosResponse response, int httpCode) {
                if (checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        mIsBancosReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                    });
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                mIsBancosReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        });
    }

    /**
     * Besides readiness, keeps the total product count for later use in the base class field
     * mTotalStock.
     */
    public void getStockGeneral() {
        OrderController.getInstance().onStockGeneral(UserController.getInstance().getUser(), new SMResponse<StockGeneralResponse>() {
            @Override
            public void onSuccess(StockGeneralResponse response, int httpCode) {
                if (checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        mIsStockGeneralReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                        // mTotalStock changes only when the stock list is non-empty; an empty or
                        // missing list keeps the previous count.
                        if(response != null && response.getStock_general() != null && response.getStock_general().size() > 0)
                            mTotalStock = response.getTotal_productos();
                    });
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                mIsStockGeneralReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        });
    }

    /**
     * Renders the cached home reply. Seller users (vendedor == 1) see their own sales, charges and
     * checks; everyone else sees the general figures. Runs on the UI thread from getHome and from
     * getAllData's cached branch.
     */
    public void buildHome() {
        HomeResponse home = UserController.getInstance().getHome();
        User user = UserController.getInstance().getUser();

        if(home != null){
            if (home.getComisiones_totales() != null)
                mTxtCommissions.setText("$" + StringHelper.formatAmount(home.getComisiones_totales().getA_cobrar()).split(",")[0]);
            if(mTxtPrize != null && home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getMis_ventas_monto_usd()))
            {
                // The raw amount is cut at its first dot before formatting: "1234.56" becomes
                // "1234".
                mTxtPrize.setText("USD " + StringHelper.formatAmount(home.getVentas().getMis_ventas_monto_usd().split("\\.")[0]));
                // The length counts the raw string, decimals included: "12345678.90" has 11
                // characters, so the first five characters of the formatted amount are kept, its
                // dots turned into commas, and mTxtPrizeMM shown beside it.
                if(home.getVentas().getMis_ventas_monto_usd().length() >= 11) {
                    mTxtPrize.setText("USD  " + StringHelper.formatAmount(home.getVentas().getMis_ventas_monto_usd().split("\\.")[0]).substring(0, 5).replace(".", ","));
                    setVisibilityIfExist(mTxtPrizeMM,View.VISIBLE);
                }
            }
            if(mTxtDollarPrize != null && home.getDolar() != null && !StringHelper.isEmpty(home.getDolar()))
            {
                mTxtDollarPrize.setText("$" + StringHelper.formatAmount(home.getDolar()));
            }
            // The 30- and 60-day order counts come from the seller fields for sellers and the
            // general fields otherwise; either one makes mRowSales visible.
            if(user != null && user.vendedor == 1){
                if(home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getVentas_vendedor_30_dias_cantidad())) {
                    mRowSales.setVisibility(View.VISIBLE);
                    mTxtOrders30.setText(home.getVentas().getVentas_vendedor_30_dias_cantidad());
                }
            }
            else {
                if(home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getVentas_generales_30_dias_cantidad())) {
                    mRowSales.setVisibility(View.VISIBLE);
                    mTxtOrders30.setText(home.getVentas().getVentas_generales_30_dias_cantidad());
                }
            }

            if(user != null && user.vendedor == 1){
                if(home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getVentas_vendedor_60_dias_cantidad())) {
                    mRowSales.setVisibility(View.VISIBLE);
                    mTxtOrders60.setText(home.getVentas().getVentas_vendedor_60_dias_cantidad());
                }
            }
            else {
                if(home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getVentas_generales_60_dias_cantidad())) {
                    mRowSales.setVisibility(View.VISIBLE);
                    mTxtOrders60.setText(home.getVentas().getVentas_generales_60_dias_cantidad());
                }
            }

            // A non-seller admin sees the sellers' 30-day USD amount and loses the prize row;
            // anyone else sees the general peso amount, but only while the prize row is not
            // visible.
            if(user != null && user.vendedor == 0 && user.admin == 1){
                if(home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getVentas_vendedor_30_dias_monto_usd())) {
                    mRowSales30.setVisibility(View.VISIBLE);
                    mRowPrize.setVisibility(View.GONE);
                    mTxtSales30.setText("USD " + StringHelper.formatAmount(home.getVentas().getVentas_vendedor_30_dias_monto_usd()).split(",")[0]);
                    StringHelper.textSizeByLengthString(mTxtSales30,10,16);
                }
            }
            else {
                if(home.getVentas() != null && !StringHelper.isEmpty(home.getVentas().getVentas_generales_30_dias_monto()) && mRowPrize.getVisibility() != View.VISIBLE) {
                    mRowSales30.setVisibility(View.VISIBLE);
                    mTxtSales30.setText("$" + StringHelper.formatAmount(home.getVentas().getVentas_generales_30_dias_monto()).split(",")[0]);
                    StringHelper.textSizeByLengthString(mTxtSales30,10,16);
                }
            }

            // Pending charges are always labelled USD; the count is the number of orders, in
            // parentheses after the amount.
            if(user != null && user.vendedor == 1){
                if(home.getCobros_pendientes() != null && !StringHelper.isEmpty(home.getCobros_pendientes().getVendedor_monto_usd())){
                    mRowPendingCharges.setVisibility(View.VISIBLE);
                    mTxtCurrency.setText("USD ");
                    mTxtPendingCharges.setText(StringHelper.formatAmount(home.getCobros_pendientes().getVendedor_monto_usd()).split(",")[0]);
                    mTxtPendingChargesCount.setText(" (" + home.getCobros_pendientes().getVendedor_pedidos() + ")");
                }
            }
            else {
                if (home.getCobros_pendientes() != null && !StringHelper.isEmpty(home.getCobros_pendientes().getTotal_monto_usd())) {
                    mRowPendingCharges.setVisibility(View.VISIBLE);
                    mTxtCurrency.setText("USD ");
                    mTxtPendingCharges.setText(StringHelper.formatAmount(home.getCobros_pendientes().getTotal_monto_usd()).split(",")[0]);
                    mTxtPendingChargesCount.setText(" (" + home.getCobros_pendientes().getTotal_pedidos() + ")");
                }
            }

            // Rejected checks follow the same seller or general split, showing the amount and the
            // number of checks.
            if(user != null && user.vendedor == 1){
                if(home.getCheques_rechazados() != null && !StringHelper.isEmpty(home.getCheques_rechazados().getVendedor_monto())){
                    mRowRejectedChecks.setVisibility(View.VISIBLE);
                    mTxtRejectedChecks.setText(StringHelper.formatAmount(home.getCheques_rechazados().getVendedor_monto()).split(",")[0]);
                    mTxtRejectedChecksCount.setText("(" + home.getCheques_rechazados().getVendedor_cheques() + ")");
                }
            }
            else {
                if (home.getCheques_rechazados() != null && !StringHelper.isEmpty(home.getCheques_rechazados().getTotal_monto())) {
                    mRowRejectedChecks.setVisibility(View.VISIBLE);
                    mTxtRejectedChecks.setText(StringHelper.formatAmount(home.getCheques_rechazados().getTotal_monto()).split(",")[0]);
                    mTxtRejectedChecksCount.setText("(" + home.getCheques_rechazados().getTotal_cheques() + ")");
                }
            }

            // Deliveries and orders to confirm always use the vendedor field, with no seller or
            // general split.
            if(home.getEntregas_pendientes() != null && !StringHelper.isEmpty(home.getEntregas_pendientes().getVendedor())){
                mRowPendingDeliveries.setVisibility(View.VISIBLE);
                mTxtPendingDeliveries.setText(home.getEntregas_pendientes().getVendedor());
            }

            if(home.getPedidos_a_confirmar() != null && !StringHelper.isEmpty(home.getPedidos_a_confirmar().getVendedor())){
                mRowOrdersToConfirm.setVisibility(View.VISIBLE);
                mTxtOrdersToConfirm.setText(home.getPedidos_a_confirmar().getVendedor());
            }

            // Filled only when exactly four price types arrive; just the first three are shown,
            // and any other count leaves the labels unchanged.
            if(home.getVentas_tipo_precio() != null && home.getVentas_tipo_precio().size() == 4) {
                mTxtC1.setText(home.getVentas_tipo_precio().get(0).getPorcentaje() + "%");
                mTxtC2.setText(home.getVentas_tipo_precio().get(1).getPorcentaje() + "%");
                mTxtC3.setText(home.getVentas_tipo_precio().get(2).getPorcentaje() + "%");
            }
        }

        // The cash table is shown even when the home reply is null.
        mTableCajas.setVisibility(View.VISIBLE);

        // The start-up progress and the wait frame are removed 2000 ms later, giving the rows time
        // to settle before they are revealed.
        new Handler().postDelayed(() -> {
            hideProgressInit();
            if(mFrameWait != null)
                mFrameWait.setVisibility(View.GONE);
        }, 2000);
    }

    /**
     * Fetches the dashboard data and renders it; its callbacks are also what stop the
     * pull-to-refresh spinner.
     */
    public void getHome() {
        // The progress shown here is hidden in both callbacks, and mStopUserInteractions is
        // cleared there too.
        showProgress();
        UserController.getInstance().onHome(UserController.getInstance().getUser(), new SMResponse<HomeResponse>() {
            @Override
            public void onSuccess(HomeResponse response, int httpCode) {
                if (checkErrors(response.getError())) {
                    // An error requiring login goes to reLogin, leaving mIsHomeReady unset and the
                    // spinner running.
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        hideProgress();
                        hideProgressInit();
                        mStopUserInteractions = false;
                        mIsHomeReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                        mRefresh.setRefreshing(false);
                        buildHome();
                    });
                }
            }

            @Override
            public void onFailure(IOException errorException, int httpStatusCode) {
                runOnUiThread(() -> {
                    mIsHomeReady = true;
                    hideLoadingBasicData();
                    refreshProgressStatusMessage();
                    hideProgress();
                    hideProgressInit();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // After marking home ready, so the loading screen can close, a retry dialog
                    // offers to call getHome again; a retry resets nothing else.
                    DialogHelper.reintentar(MainActivity.this, view -> getHome());
                });
            }
        });
    }

    /**
     * Opens the orders list filtered by a status string, such as "Entrega Pendiente", with the
     * given screen title.
     */
    private void showPendingsDeliveries(String estado, String titulo) {
        Bundle params = new Bundle();
        params.putString("KEY_ESTADO", estado);
        params.putString("KEY_SCREEN_TITLE", titulo);
        IntentHelper.goToPedidosWithParams(this, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A delivery-note screen finishing with RESULT_OK leads on to the list of all delivery
        // notes; other results are ignored.
        if (requestCode == Constantes.REQUEST_REMITO) {
            if(resultCode == RESULT_OK){
                goToRemitosAll();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBudgets: {
                goToBudgets();
                break;
            }
            case R.id.btnNewBudget: {
                IntentHelper.goToAltaPresupuesto(this);
                break;
            }
            case R.id.btnNewOrder: {
                IntentHelper.goToPedidoAlta(this);
                break;
            }
            case R.id.btnOrders: {
                goToPedidos();
                break;
            }
            case R.id.rowCommissions:{
                goToComissions();
                break;
            }
            case R.id.rowPendingDeliveries: {
                showPendingsDeliveries("Entrega Pendiente", "Pedidos a Entregar");
                break;
            }
            // The sales row and the 60-day label both open the 60-day list; only the 30-day label
            // opens the 30-day one.
            case R.id.rowSales:
            case R.id.txtOrders60: {
                showOrdersByRange(60);
                break;
            }
            case R.id.rowOrdersToConfirm: {
                showPendingsDeliveries("Sin Confirmar", "Pedidos sin Confirmar");
                break;
            }
            // The pending-charges row and both pending-payments labels open the same
            // clients-with-pending-payments screen.
            case R.id.rowPendingCharges:
            case R.id.txtInfoPedidos:
            case R.id.txtPendingPaymentsTitle: {
                goToPendingPaymentsClients();
                break;
            }
            case R.id.txtOrders30: {
                showOrdersByRange(30);
                break;
            }
            case R.id.txtStock: {
                goToStock();
                break;
            }
            case R.id.rowRejectedChecks:{
                IntentHelper.goToChequesRechazados(this);
                break;
            }
            // The prize title, prize row and 30-day sales row all open the sales-by-period detail.
            case R.id.txtMyPrizeTitle:
            case R.id.rowPrize:
            case R.id.rowSales30:{
                goToDetalleVentasPeriodoPedidos();
                break;
            }
        }
        // Runs after the switch for every view, so the base class sees each click, including those
        // handled above.
        super.onClick(view);
    }

    /**
     * Builds the orders-list filter: the start date is stringDateBeforeXDays(dias), and 30, 60 or
     * 90 get a matching title; any other value opens the list with no title set.
     */
    private void showOrdersByRange(int dias){
        Bundle params = new Bundle();
        params.putString("KEY_DATE_FROM", StringHelper.stringDateBeforeXDays(dias));

        switch (dias){
            case 30:{
                params.putString("KEY_SCREEN_TITLE","Pedidos 30 días");
                break;
            }
            case 60:{
                params.putString("KEY_SCREEN_TITLE","Pedidos 60 días");
                break;
            }
            case 90:{
                params.putString("KEY_SCREEN_TITLE","Pedidos 90 días");
                break;
            }
        }
        IntentHelper.goToPedidosWithParams(this, params);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through exitConfirm instead of closing the home screen
        // straight away.
        exitConfirm();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the user has interacted, returning to this screen hides any progress still showing;
        // before any interaction, onResume leaves it as is.
        if (userIsInteracting) {
            hideProgress();
            hideProgressInit();
        }
    }
}
