package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ChequesNuevosResponse;
import com.norlezo.ventas.api.response.ChequesRechazadosResponse;
import com.norlezo.ventas.api.response.ChequesResponse;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.api.response.RiesgoCrediticioResponse;
import com.norlezo.ventas.api.response.StockCuadroResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Importacion;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.PopupSpinner;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens that share the navigation drawer and the toolbar home button. Most drawer
 * entries fetch their data first, put it in a Bundle and only then open the target screen. A
 * response flagged as an authentication error triggers reLogin() instead of navigating. A network
 * failure shows a retry dialog that repeats the same request.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    public User mUser;
    public Boolean isRelogin;

    public PopupWindow mPopupWindow;
    private String[] mStockResumeKeys;
    private String[] mStockResume;

    /**
     * Shows an import's details in a popup centred over the view with id coordinator, so the
     * current layout must contain that id. mPopupWindow keeps only the most recently created
     * popup.
     */
    public void showPopupImportDetail(Importacion p) {
        CoordinatorLayout cl = (CoordinatorLayout) findViewById(R.id.coordinator);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes on the popup layout's root view are not
        // applied. Its size comes from DialogHelper.createPopup instead.
        View popupView = inflater.inflate(R.layout.popup_import_detail, null);
        TextView txtTitulo = popupView.findViewById(R.id.txtTitulo);
        TextView txtFechaAlta = popupView.findViewById(R.id.txtFechaAlta);
        TextView txtFechaEmbarque = popupView.findViewById(R.id.txtFechaEmbarque);
        TextView txtFechaArribo = popupView.findViewById(R.id.txtFechaArribo);
        TextView txtDetalle = popupView.findViewById(R.id.txtDetalle);

        txtTitulo.setText(p.getTitulo());
        txtFechaAlta.setText(p.getFecha_alta());
        txtFechaEmbarque.setText(p.getFecha_embarque());
        txtFechaArribo.setText(p.getFecha_arribo());
        txtDetalle.setText(Html.fromHtml(p.getDetalle()));
        // The detail is rendered from HTML and can be long. This lets it scroll inside the
        // TextView instead of growing the popup.
        txtDetalle.setMovementMethod(new ScrollingMovementMethod());

        mPopupWindow = DialogHelper.createPopup(popupView);
        mPopupWindow.showAtLocation(cl, Gravity.CENTER, 0, 0);
    }

    /**
     * Sets the category flags from the spinner text. Each named category gets "1" and the other
     * three get "0". "Devolución" sets all four to "0" and devolucion to "1". The four category
     * cases leave devolucion as it was, so a previous "1" survives. Any other text clears all five
     * flags to Constantes.EMPTY.
     */
    public void setTipoOrderBySpinner(String pString, Filter pFiltro) {
        if (pFiltro == null)
            pFiltro = new Filter();
        switch (pString) {
            case "Verticales":
                pFiltro.setVerticales("1");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("0");
                break;
            case "Herrajes":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("1");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("0");
                break;
            case "Muestras":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("1");
                break;
            case "Telas":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("1");
                pFiltro.setMuestras("0");
                break;
            case "Devolución":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("0");
                pFiltro.setDevolucion("1");
                break;
            default:
                pFiltro.setVerticales(Constantes.EMPTY);
                pFiltro.setHerrajes(Constantes.EMPTY);
                pFiltro.setTelas(Constantes.EMPTY);
                pFiltro.setMuestras(Constantes.EMPTY);
                pFiltro.setDevolucion(Constantes.EMPTY);
                break;
        }
    }

    /**
     * Returns to MainActivity and finishes this screen. On MainActivity itself it does nothing.
     */
    public void goToMainAndClean() {
        if (!(this instanceof MainActivity)) {
            Intent i = new Intent(BaseActivity.this, MainActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainActivity. SINGLE_TOP makes
            // that instance receive the intent instead of being recreated.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Always returns true so the tapped item is shown as selected. The drawer is closed after
     * every branch, including unknown items.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.nav_home:
                goToMainAndClean();
                break;
            case R.id.nav_messages:
                getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                break;
            case R.id.nav_notifications:
                getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                break;
            case R.id.nav_profile:
                IntentHelper.goToProfile(this, null);
                break;
            case R.id.nav_client_movements:
                goToClientMovements();
                break;
            case R.id.nav_prices:
                goToClientPrices(null);
                break;
            case R.id.nav_order:
                goToPedidos();
                break;
            case R.id.nav_stock:
                goToStock();
                break;
            case R.id.nav_budget:
                goToBudgets();
                break;
            case R.id.nav_sales:
                goToSales();
                break;
            case R.id.nav_check:
                goToChecks();
                break;
            case R.id.nav_payments:
                goToPagos();
                break;
            case R.id.nav_products:
                goToProducts();
                break;
            case R.id.nav_clients:
                goToClients();
                break;
            case R.id.nav_receipt:
                goToReceipt();
                break;
            case R.id.nav_imports:
                goToImports();
                break;
            case R.id.nav_remits_all:
                goToRemitosAll();
                break;
            case R.id.nav_pending_payments_orders:
                goToPendingPaymentsOrders();
                break;
            case R.id.nav_comission:
                goToComissions();
                break;
            case R.id.nav_purchase_invoice:
                IntentHelper.goToPurchaseInvoice(this, new Bundle());
                break;
            case R.id.nav_purchase_no_invoice:
                IntentHelper.goToPurchaseNoInvoice(this, new Bundle());
                break;
            case R.id.nav_pending_payments_clients:
                goToPendingPaymentsClients();
                break;
            case R.id.nav_prices_list_telas:
                goToPricesList(false);
                break;
            case R.id.nav_prices_list_herrajes:
                goToPricesList(true);
                break;
            case R.id.nav_stock_resume:
                // Only the first entry of each array is used. The value sent to the server and the
                // key the results are stored under must stay at the same index.
                goToResumeStock(mStockResume[0], mStockResumeKeys[0], bundle);
                break;
            case R.id.nav_contacts:
                goToContacts();
                break;
            case R.id.nav_cash:
                goToCash();
                break;
            case R.id.nav_close_session:
                closeSession();
                break;
            case R.id.nav_rejected_check:
                goToRejectedChecks();
                break;
            case R.id.nav_new_check:
                goToNewChecks();
                break;
            case R.id.nav_credit_risks:
                goToCreditRisks();
                break;
            default:
                // Any menu id without a case only gets this notice, so a new drawer item needs its
                // own case.
                DialogHelper.showTopToast(this, "APP EN DESARROLLO", AlertType.InfoType.getValue());
                break;
        }
        closeDrawer();
        return true;
    }

    private void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    /**
     * The toolbar up button finishes this screen instead of navigating to a declared parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only for a non-empty message that contains "Authentication Error" or
     * "Authentication Timeout". The match is case-sensitive. Null or empty messages return false,
     * so callers treat them as success.
     */
    public boolean checkErrors(String errorMesaje) {
        boolean needToReLogin = false;
        if (!StringHelper.isEmpty(errorMesaje) && (errorMesaje.trim().contains("Authentication Error") || errorMesaje.trim().contains("Authentication Timeout"))) {
            needToReLogin = true;
        }
        return needToReLogin;
    }

    /**
     * Synchronized, and throttled by a timestamp kept in preferences, so bursts of auth errors
     * from several requests start one login. A value of 0 means no relogin has been recorded yet.
     * With the last relogin at 1000 ms, a call at 9000 ms (8000 ms later) is skipped, while one at
     * 12000 ms proceeds. isRelogin is set even when the call is skipped.
     */
    public synchronized void reLogin() {
        isRelogin = true;
        Log.e("ERROR", "Ejecutando reLogin");
        long lastReLoginTime = StorageHelper.getInstance().getLongPreferences("KEY_LAST_RELOGIN");
        // Skip if another relogin happened within the last 10 seconds
        if (lastReLoginTime == 0 || System.currentTimeMillis() - lastReLoginTime > 10000L) {
            // The timestamp is stored before the login request starts. Calls that arrive while it
            // is still in flight fall inside the 10 s window and do nothing.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_RELOGIN", System.currentTimeMillis());
            // Without the remember preference there are no credentials to resend, so this goes
            // straight to onFailed().
            if (StorageHelper.getInstance().getBoolPreferences("remember")) {
                User user = UserController.getInstance().getUser();
                UserController.getInstance().onLogin(user, true, new SMResponse<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse, int statusCode) {
                        if (loginResponse != null && loginResponse.isSuccessfullyLogged()) {
                            onLoginSuccess(loginResponse.getApi());
                        } else {
                            // onFailed() runs only when the response reports an error. A null
                            // response, or an unsuccessful one without the error flag, calls
                            // neither handler.
                            if (loginResponse != null && loginResponse.isHasError())
                                onFailed();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        onFailed();
                    }
                });
            } else {
                onFailed();
            }
        }
    }

    /**
     * User data is cleared before the login screen starts, so nothing signed in remains when it
     * opens.
     */
    private void closeSession() {
        UserController.getInstance().clearUserData();

        Intent intent = new Intent(AppController.getInstance(), LoginActivity.class);
        // The intent is started from the application context, not an activity, and that requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppController.getInstance().startActivity(intent);
        finish();
    }

    /**
     * Fetches the stock summary for pParam and opens the summary screen with the list stored under
     * pKey. The retry passes the same bundle back in, so a second success overwrites the same key.
     */
    private void goToResumeStock(String pParam, final String pKey, final Bundle bundle) {
        showProgress();
        Log.e("ERROR", "REALIZANDO LLAMADA API CUADRO STOCK: " + System.currentTimeMillis());
        OrderController.getInstance().onStockCuadro(UserController.getInstance().getUser(), pParam, new SMResponse<StockCuadroResponse>() {
            @Override
            public void onSuccess(final StockCuadroResponse stocks, int statusCode) {
                // Controller callbacks are not assumed to be on the main thread. Progress and
                // navigation calls are moved onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!checkErrors(stocks.getError())) {
                            Log.e("ERROR", "OBTENIENDO RESPUESTA API CUADRO STOCK: " + System.currentTimeMillis());
                            // A null stock list still opens the screen, only without pKey in the
                            // bundle.
                            if (stocks.getStock() != null)
                                bundle.putParcelableArrayList(pKey, new ArrayList<>(stocks.getStock()));
                            IntentHelper.goToStockResumen(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToResumeStock(pParam, pKey, bundle);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The rejected-checks, new-checks and checks handlers share one rule. A null response counts
     * as no error and opens the screen with an empty bundle. The list is stored only when it is
     * non-empty, so the target screens must handle a missing key.
     */
    private void goToRejectedChecks() {
        showProgress();
        PaymentController.getInstance().onGetChequesRechazados(UserController.getInstance().getUser(), null, null, new SMResponse<ChequesRechazadosResponse>() {
            @Override
            public void onSuccess(ChequesRechazadosResponse chequesRechazadosResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (chequesRechazadosResponse == null || !checkErrors(chequesRechazadosResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (chequesRechazadosResponse != null && chequesRechazadosResponse.getCheques_rechazados() != null && chequesRechazadosResponse.getCheques_rechazados().size() > 0)
                                bundle.putParcelableArrayList("KEY_CHEQUES_RECHAZADOS", new ArrayList<>(chequesRechazadosResponse.getCheques_rechazados()));
                            IntentHelper.goToChequesRechazados(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToRejectedChecks();
                            }
                        });
                    }
                });
            }
        });

    }

    private void goToNewChecks() {
        showProgress();
        PaymentController.getInstance().onGetChequesNuevos(UserController.getInstance().getUser(), new SMResponse<ChequesNuevosResponse>() {
            @Override
            public void onSuccess(ChequesNuevosResponse chequesNuevosResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (chequesNuevosResponse == null || !checkErrors(chequesNuevosResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (chequesNuevosResponse != null && chequesNuevosResponse.getCheques_nuevos() != null && chequesNuevosResponse.getCheques_nuevos().size() > 0)
                                bundle.putParcelableArrayList("KEY_CHEQUES_NUEVOS", new ArrayList<>(chequesNuevosResponse.getCheques_nuevos()));
                            IntentHelper.goToChequesNuevos(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToNewChecks();
                            }
                        });
                    }
                });
            }
        });
    }

    private void goToChecks() {
        showProgress();
        PaymentController.getInstance().onGetCheques(UserController.getInstance().getUser(), null, null, null, null, null, null, null,
                null, null, null, null, "1", "50", new SMResponse<ChequesResponse>() {
                    @Override
                    public void onSuccess(ChequesResponse response, int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (response == null || !checkErrors(response.getError())) {
                                    Bundle bundle = new Bundle();
                                    if (response != null && response.getCheques() != null && response.getCheques().size() > 0) {
                                        // KEY_RECORD_COUNT is only stored together with a
                                        // non-empty list. It is left out when the response carries
                                        // no api block.
                                        if (response.getApi() != null)
                                            bundle.putString("KEY_RECORD_COUNT", response.getApi().getRecord_total());
                                        bundle.putParcelableArrayList("KEY_CHEQUES", new ArrayList<>(response.getCheques()));
                                    }
                                    IntentHelper.goToCheques(BaseActivity.this, bundle);
                                } else {
                                    reLogin();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goToChecks();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Both pending-payment screens receive their list under "KEY_PENDING_PAYMENTS"; only the
     * target screen differs.
     */
    private void goToPendingPaymentsOrders() {
        showProgress();
        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), null, null, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse pedidosPagosPendientesResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!checkErrors(pedidosPagosPendientesResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (pedidosPagosPendientesResponse.getPedidos_pagos_pendientes() != null && pedidosPagosPendientesResponse.getPedidos_pagos_pendientes().size() > 0)
                                bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(pedidosPagosPendientesResponse.getPedidos_pagos_pendientes()));
                            IntentHelper.goToPagosPendientesOrders(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPendingPaymentsOrders();
                            }
                        });
                    }
                });
            }
        });
    }

    public void goToPendingPaymentsClients() {
        showProgress();
        OrderController.getInstance().onPagosPendientes(UserController.getInstance().getUser(), new SMResponse<PagosPendientesResponse>() {
            @Override
            public void onSuccess(PagosPendientesResponse pagosPendientesResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!checkErrors(pagosPendientesResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (pagosPendientesResponse.getPagos_pendientes() != null && pagosPendientesResponse.getPagos_pendientes().size() > 0)
                                bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(pagosPendientesResponse.getPagos_pendientes()));
                            IntentHelper.goToPagosPendientesClients(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPendingPaymentsClients();
                            }
                        });
                    }
                });
            }
        });
    }

    private void goToContacts() {
        showProgress();
        UserController.getInstance().onGetContactos(UserController.getInstance().getUser(), null, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse contactosResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The keyboard is hidden before the contacts screen opens so it does not
                        // stay over the new screen.
                        ResourcesHelper.hideKeyboard(BaseActivity.this);
                        if (!checkErrors(contactosResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (contactosResponse.getContactos() != null && contactosResponse.getContactos().size() > 0)
                                bundle.putParcelableArrayList("KEY_CONTACTOS", new ArrayList<>(contactosResponse.getContactos()));
                            IntentHelper.goToContactos(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToContacts();
                            }
                        });
                    }
                });
            }
        });
    }

    private void goToCreditRisks() {
        showProgress();
        // This request sends mUser, while the other handlers send UserController's current user.
        UserController.getInstance().onRiesgoCrediticio(mUser, null, new SMResponse<RiesgoCrediticioResponse>() {
            @Override
            public void onSuccess(RiesgoCrediticioResponse riesgoCrediticioResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!checkErrors(riesgoCrediticioResponse.getError())) {
                            hideProgress();
                            // The credit-risk screen opens only when at least one client comes
                            // back. An empty or missing list hides the progress and stays on this
                            // screen.
                            if (riesgoCrediticioResponse != null && riesgoCrediticioResponse.getClientes() != null && riesgoCrediticioResponse.getClientes().size() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("KEY_RISK_CLIENTS", new ArrayList<>(riesgoCrediticioResponse.getClientes()));
                                IntentHelper.goToCreditRisk(BaseActivity.this, bundle);
                            }
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                hideProgress();
                DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToCreditRisks();
                    }
                });
            }
        });
    }

    /**
     * Lets the user pick one of the controller's cached clients, then opens that client's
     * movements with the chosen Cliente under "KEY_CLIENTE".
     */
    private void goToClientMovements() {
        List<Cliente> optionsToChoose = new ArrayList<>();
        // The clients are copied into a new list, so the spinner does not hold the controller's
        // list itself.
        optionsToChoose.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner spinner = new PopupSpinner(this, optionsToChoose);
        spinner.show();
        spinner.callback = cliente -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_CLIENTE", cliente);
            IntentHelper.goToClienteMovimientosWithParams(BaseActivity.this, bundle);
            // The spinner is dismissed after the movements screen has been started.
            spinner.dismiss();
        };
    }

}
