package com.norlezo.ventas.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CajaMovimientosResponse;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.api.response.EnviarMensajeResponse;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.api.response.UsuarioResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.Notificacion;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.PopupMessageDetail;
import com.norlezo.ventas.view.PopupMessages;
import java.io.IOException;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    public Boolean isRelogin;
    public User mUser;
    private int mTotalNotificationCount;
    /**
     * Progress counter shown as finishedRequest/mRequestCount in the loading dialog.
     */
    public int finishedRequest;

    public String messagPdBasicData;
    public int mRequestCount;
    /**
     * One flag per basic-data loader. hideLoadingBasicData waits for all of them.
     */
    public Boolean mIsStockGeneralReady,
            mIsCajasPermisosReady,
            mIsAllProductosReady,
            mIsConfigReady,
            mIsCajaUsuariosReady,
            mIsBancosReady,
            mIsCajasReady,
            mIsPendingPaymentsReady,
            mAllClientesReady,
            mIsHomeReady;
    /**
     * Static, so these badge views are shared by every screen extending this class.
     */
    public static TextView mTxtBadgeNotifications;
    public static TextView mTxtBadgeMessages;

    private int mNotiCount;
    private int mMessageCount;

    public ProgressDialog mLoading;

    private PopupMessages mPopupMessage;


    /**
     * Covers the last 30 days through today. Sellers (vendedor 1) are filtered to their own
     * orders.
     */
    public void goToDetalleVentasPeriodoPedidos() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FECHA_DESDE", StringHelper.stringDateBeforeXDays(30));
        bundle.putString("KEY_FECHA_HASTA", StringHelper.today());
        if (mUser.getVendedor() == 1) {
            bundle.putParcelable("KEY_SELLER_FILTERED", mUser);
        }
        IntentHelper.goToDetalleVenta(this, bundle);
    }

    public void onLoginSuccess(Api pmResponseApi) {

        String dbActual = StorageHelper.getInstance().getPreferences("database");
        String apiActual = StorageHelper.getInstance().getPreferences("API_SERVER");

        String lastDb = StorageHelper.getInstance().getPreferences("LAST_DATABASE");
        String lastApi = StorageHelper.getInstance().getPreferences("LAST_API_SERVER");
        String lastUser = StorageHelper.getInstance().getPreferences("LAST_USER_LOGIN");

        User userCurrent = UserController.getInstance().getUser();

        if (pmResponseApi != null) {
            if (!StringHelper.isEmpty(pmResponseApi.getDatabase())) {
                final String loginDB = pmResponseApi.getDatabase();
                String loginAPI = pmResponseApi.getApi_url();

                // Stops here with only a toast if the login's database differs exactly
                // (case-sensitive) from the stored one, or the stored API server URL does not
                // contain the login API URL. In that case no LAST_* value is saved and no
                // permissions are fetched.
                if (!StringHelper.isEmpty(loginDB) && !StringHelper.isEmpty(dbActual) && loginDB.compareTo(dbActual) != 0
                        || !StringHelper.isEmpty(loginAPI) && !StringHelper.isEmpty(apiActual) && !apiActual.contains(loginAPI)) {
                    runOnUiThread(() -> {
                        DialogHelper.showTopToast(BaseActivity.this, getString(R.string.distincts_databases), AlertType.InfoType.getValue());
                    });
                    return;
                }

                //Limpiar todas las eprsistencias si cambio la DB o cambio el userCurrent
                if ((!StringHelper.isEmpty(lastDb) && !StringHelper.isEmpty(loginDB) && lastDb.compareToIgnoreCase(loginDB) != 0)
                        || !apiActual.contains(lastApi) || userCurrent.getUsuario().compareTo(lastUser) != 0) {
                    // Cached lists and controller caches are dropped when the previous database
                    // (ignoring case), API server or user differs from this login, so data from
                    // another account or backend is not reused.
                    StorageHelper.getInstance().remove("KEY_CONFIG_PARAMETERS");
                    StorageHelper.getInstance().remove("KEY_CLIENTS");
                    StorageHelper.getInstance().remove("CLIENTES_VENDEDOR_KEY");
                    StorageHelper.getInstance().remove("PRODUCTOS_KEY");
                    StorageHelper.getInstance().remove("KEY_STOCK_GENERAL");
                    UserController.getInstance().clearCacheData();
                    OrderController.getInstance().clearCacheData();
                    PaymentController.getInstance().clearCacheData();
                }

                //Guardar los datos de la última bbdd y api para compararla al inicio
                StorageHelper.getInstance().putPreferences("LAST_DATABASE", loginDB);
                // Written after the cache check, so that check compares against the previous login
                // and the next login compares against this one.
                StorageHelper.getInstance().putPreferences("LAST_API_SERVER", loginAPI);
                StorageHelper.getInstance().putPreferences("LAST_USER_LOGIN", userCurrent.getUsuario());

                // Runs last because its success handler leaves this screen.
                getUserPermission();
            }
        }
    }

    public void showLoadingBasicData() {
        runOnUiThread(() -> {
            // Resets the counter so the progress text starts over for each load.
            finishedRequest = 0;
            mLoading = new ProgressDialog(BaseActivity.this);
            // swallow search, home and back keys while the basic data loads
            mLoading.setOnKeyListener((dialog, keyCode, event) ->
                    (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME
                            || keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0);
            mLoading.setTitle(getString(R.string.get_basic_info));
            mLoading.setIndeterminate(true);
            mLoading.setCancelable(false);
            if (mLoading != null) {
                mLoading.show();
            }
            mLoading.setMessage(getString(R.string.aguarde_only));
        });
    }

    public void refreshProgressStatusMessage() {
        // Post-increment, so the text shows the count before this call. With finishedRequest 0 and
        // mRequestCount 10 it reads "Procesando (0/10)" and finishedRequest becomes 1.
        messagPdBasicData = getString(R.string.aguarde, "Procesando (" + finishedRequest++ + "/" + mRequestCount + ")");
        if (mLoading != null) {
            runOnUiThread(() -> mLoading.setMessage(messagPdBasicData));
        }
    }

    public void hideLoadingBasicData() {
        runOnUiThread(() -> {
            // The dialog closes only once all ten ready flags are true. Each loader sets its flag
            // and then calls this, so whichever finishes last dismisses it.
            if (mLoading != null && mIsConfigReady && mIsHomeReady && mIsStockGeneralReady && mAllClientesReady
                    && mIsAllProductosReady && mIsCajasPermisosReady && mIsCajasReady && mIsCajaUsuariosReady
                    && mIsBancosReady && mIsPendingPaymentsReady) {
                mLoading.dismiss();
                // Resets the counter for the next load.
                finishedRequest = 0;
                hideProgress();
            }
        });
    }

    public void checkIfShouldShowPurchaseInvoice() {
        User user = UserController.getInstance().getUser();

        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);
        // Permission flags are strings, and "1" means granted. Menu group 5 appears with
        // compras_view or superuser.
        if (permiso != null && permiso.getCompras_view() != null && permiso.getCompras_view().compareTo("1") == 0 ||
                permiso != null && permiso.getSuperuser() != null && permiso.getSuperuser().compareTo("1") == 0
        ) {
            navView.getMenu().getItem(5)
                    .setVisible(true);
            // Its first two sub-items also need compras_abm or superuser.
            if (UserController.getInstance().getUserPermission().getCompras_abm().compareTo("1") == 0 ||
                    UserController.getInstance().getUserPermission().getSuperuser().compareTo("1") == 0) {
                navView.getMenu().getItem(5).getSubMenu().getItem(0).setVisible(true);
                navView.getMenu().getItem(5).getSubMenu().getItem(1).setVisible(true);
            }
        }

        // solo_herrajes "1" hides the same sub-item that checkIfShouldSpecialPrices hides.
        if (permiso.getSolo_herrajes() != null && !StringHelper.isEmpty(permiso.getSolo_herrajes()) && permiso.getSolo_herrajes().compareTo("1") == 0) {
            navView.getMenu().getItem(1).getSubMenu().getItem(3)
                    .setVisible(false);
        }


        if (user != null && permiso != null) {
            // Both sub-items are hidden only for a non-seller (vendedor 0) who has neither
            // pedidos_admin nor pagos_verificar.
            if (permiso.getPedidos_admin() != null && permiso.getPagos_verificar() != null && user.vendedor == 0 && permiso.getPedidos_admin().compareTo("0") == 0 && permiso.getPagos_verificar().compareTo("0") == 0) {
                navView.getMenu().getItem(3).getSubMenu().getItem(2)
                        .setVisible(false);
                navView.getMenu().getItem(3).getSubMenu().getItem(3)
                .setVisible(false);
            }
        }
    }

    /**
     * The caja is the user's caja_default, otherwise the first listed caja, otherwise "1". Page 1
     * of its movements is queried, and the first cash sub-item is hidden when there are none or
     * the response is null.
     */
    public void checkIfShouldShowCash() {
        MovimientoFiltro movimientoFiltro = new MovimientoFiltro();

        CajasResponse cajasResponse = PaymentController.getInstance().getCajas();
        String cajasId = UserController.getInstance().getUser().caja_default;

        if (StringHelper.isEmpty(cajasId) && cajasResponse != null && cajasResponse.getCajas() != null && cajasResponse.getCajas().size() > 0) {//Default
            Caja cj = cajasResponse.getCajas().get(0);
            cajasId = String.valueOf(cj.getId());
        }

        if (StringHelper.isEmpty(cajasId)) {
            cajasId = "1";
        }

        if (StringHelper.isEmpty(movimientoFiltro.getCajaId())) {
            movimientoFiltro.setCajaId(cajasId);
        }

        PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), movimientoFiltro,
                1, new SMResponse<CajaMovimientosResponse>() {
                    @Override
                    public void onSuccess(CajaMovimientosResponse response, int statusCode) {
                        // An error in the response triggers reLogin, and the menu is left
                        // unchanged.
                        if (response != null && checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        runOnUiThread(() -> {
                            if (response == null || response.getMovimientos() == null || response.getMovimientos().size() == 0) {
                                NavigationView navView =
                                        findViewById(R.id.nav_view);
                                navView.getMenu().getItem(4).getSubMenu().getItem(0)
                                        .setVisible(false);
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // The retry re-runs the whole check.
                            DialogHelper.reintentar(BaseActivity.this, view -> checkIfShouldShowCash());
                        });
                    }
                });
    }

    public void checkIfShouldImports() {
        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);

        // Hidden only when the flag is exactly "0". A null or any other value leaves the item
        // visible.
        if (permiso != null && permiso.getImportaciones_view() != null && permiso.getImportaciones_view().compareTo("0") == 0) {
            navView.getMenu().getItem(1).getSubMenu().getItem(6)
                    .setVisible(false);
        }
    }

    public void checkIfShouldNewChecks() {
        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);

        // Hidden only when cheque_alta is exactly "0".
        if (permiso != null && permiso.getCheque_alta() != null && permiso.getCheque_alta().compareTo("0") == 0) {
            navView.getMenu().getItem(4).getSubMenu().getItem(2)
                    .setVisible(false);
        }
    }

    public void checkIfShouldSpecialPrices() {
        NavigationView navView =
                findViewById(R.id.nav_view);
        if (isSpecialPriceSuspended()) {
            navView.getMenu().getItem(1).getSubMenu().getItem(3)
                    .setVisible(false);
        }
    }

    public void checkIfShouldPricesList() {
        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);

        // contains matches "1" anywhere in the value, not only an exact "1".
        if (permiso.getSolo_telas().contains("1")) {
            navView.getMenu().getItem(1).getSubMenu().getItem(2)
                    .setVisible(false);
        }
        if (permiso.getSolo_herrajes().contains("1")) {
            navView.getMenu().getItem(1).getSubMenu().getItem(1)
                    .setVisible(false);
        }
    }

    public void getUserPermission() {

        if (mLoading != null)
            runOnUiThread(() -> mLoading.setMessage(getString(R.string.aguarde, getString(R.string.get_user_info))));

        UserController.getInstance().onUser(UserController.getInstance().getUser(), new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse pmResponse, int statusCode) {

                // isRelogin selects the path. A normal login goes to main through
                // goToMainAndClean. A recovered session clears the flag, shows a toast, closes the
                // loading dialog and goes to main.
                if (!isRelogin) {
                    runOnUiThread(() -> goToMainAndClean());
                } else {
                    isRelogin = false;
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            DialogHelper.showTopToast(BaseActivity.this, "Sesion Recuperada", AlertType.InfoType.getValue());
                            if (mLoading != null) {
                                mLoading.dismiss();
                            }
                            IntentHelper.goToMainAndFinish(BaseActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
            }
        });
    }

    /**
     * Clears the stored user and returns to login.
     */
    public void onFailed() {
        Log.e("ERROR", "Ejecutando onFailed");
        UserController.getInstance().clearUserData();
        IntentHelper.goToLoginAndFinish(this);
    }


    public void getCajas() {

        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int statusCode) {

                // This may run off the UI thread. The two calls below post their UI work
                // themselves.
                if (checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                mIsCajasReady = true;
                BaseActivity.this.refreshProgressStatusMessage();
                BaseActivity.this.hideLoadingBasicData();
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    // The flag is set even on failure so the loading dialog can still close, and
                    // the user is then offered a retry.
                    mIsCajasReady = true;
                    hideLoadingBasicData();
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getCajas());
                });
            }
        });
    }


    /**
     * A positive count gets a red background and zero gets a gray one. The badge stays visible
     * even at zero and shows "0". If the badge view is null, the count is stored but neither the
     * badge nor the launcher icon is updated.
     */
    public void setNotificationBadger(int notificationCount) {

        mNotiCount = notificationCount;
        if (mTxtBadgeNotifications != null) {

            if (mNotiCount > 0) {

                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_red_notification));

                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));

                ShortcutBadger.applyCount(BaseActivity.this, mNotiCount);

            } else {

                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_gray_notification));

                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                mTxtBadgeNotifications.setVisibility(View.VISIBLE);

                ShortcutBadger.applyCount(BaseActivity.this, mNotiCount);
            }
        }
    }

    /**
     * Unlike the notification badge, this one is hidden and its text cleared when the count is
     * zero.
     */
    private void setMessageBadger(int messageCount) {

        mMessageCount = messageCount;
        if (mTxtBadgeMessages != null) {

            if (mMessageCount > 0) {

                mTxtBadgeMessages.setVisibility(View.VISIBLE);
                mTxtBadgeMessages.setText(String.valueOf(mMessageCount));

            } else {

                mTxtBadgeMessages.setVisibility(View.GONE);
                mTxtBadgeMessages.setText(null);
            }
        }
    }

    /**
     * The popup fills the screen. It is shown after 300 ms, and only if the activity is not
     * finishing and the popup is not already showing. The no-argument Handler binds to the calling
     * thread's looper, which here is the UI thread.
     */
    private void showPopupMessage(List<Notificacion> listRehidos, int typeFlag, int typeId) {

        mPopupMessage = new PopupMessages(this, listRehidos, typeFlag, typeId, mTotalNotificationCount);

        Window window = mPopupMessage.getWindow();
        window.getDecorView().setPadding(40, 30, 40, 35);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing()) {
                    if (!mPopupMessage.isShowing()) {
                        mPopupMessage.show();
                    }
                }
            }
        }, 300);
    }


    public void getNotificaciones(boolean showDialog, boolean onlyNotRead, boolean showPopup, int typeFlag, int page) {
        String read = null;
        if (showDialog) {
            showProgressInit();
        }

        // Pages start at 1 with 50 records each. Page 1 gives offset 0 and page 3 gives offset
        // 100. The limit sent below must stay equal to this multiplier.
        Integer offset = (page - 1) * 50;

        // "no" requests unread notifications only. Null requests all of them.
        if (onlyNotRead) {
            read = "no";
        }

        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(), read,
                String.valueOf(offset), "50", new SMResponse<NotificacionesResponse>() {
                    @Override
                    public void onSuccess(NotificacionesResponse response, int statusCode) {

                        runOnUiThread(() -> {
                            if (showDialog) {
                                hideProgressInit();
                            }
                            if (response != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }

                                if (response.getNotificaciones() != null) {

                                    // Total record count from the API, passed to the popup.
                                    mTotalNotificationCount = Integer.parseInt(response.getApi().getRecord_total());

                                    int countLeido = 0;
                                    Notificacion obj = null;

                                    if (response.getNotificaciones().size() > 0) {
                                        for (Notificacion noti : response.getNotificaciones()) {
                                            // A leido of "0" marks an unread entry, so countLeido
                                            // counts unread notifications. obj ends up as the last
                                            // unread one in the list.
                                            if (!StringHelper.isEmpty(noti.getLeido()) && noti.getLeido().compareTo("0") == 0) {
                                                countLeido++;
                                                obj = noti;
                                            }
                                        }
                                    }

                                    // show number of unread notifications
                                    setNotificationBadger(countLeido);

                                    // show popup messages
                                    if (showPopup) {

                                        // Any popup already open is closed before a new one is
                                        // built, so only one is on screen.
                                        if (mPopupMessage != null && mPopupMessage.isShowing()) {
                                            mPopupMessage.dismiss();
                                        }

                                        if (response.getNotificaciones().size() > 0) {

                                            // With exactly one unread notification its detail
                                            // opens directly and it is marked read locally and on
                                            // the server. Otherwise the list popup opens, and an
                                            // empty list opens it with both type flags set to -1.
                                            if (countLeido == 1) {
                                                // if only one not read
                                                PopupMessageDetail js = new PopupMessageDetail(BaseActivity.this, obj);
                                                js.show();

                                                obj.setLeido("1");
                                                readNotification(false, obj);

                                            } else {
                                                showPopupMessage(response.getNotificaciones(), typeFlag, -1);
                                            }
                                        } else {
                                            showPopupMessage(response.getNotificaciones(), -1, -1);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            DialogHelper.reintentar(BaseActivity.this, view -> getNotificaciones(showDialog,
                                    onlyNotRead, showPopup, typeFlag, page));
                        });
                    }
                });
    }


    public void sendMessage(String to, String asunto, String message) {

        showProgress();
        UserController.getInstance().onSendMessage(UserController.getInstance().getUser(), to, asunto, message, new SMResponse<EnviarMensajeResponse>() {
            @Override
            public void onSuccess(EnviarMensajeResponse response, int statusCode) {
                BaseActivity.this.runOnUiThread(() -> {

                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    hideProgress();

                    // A non-empty message id marks a successful send, after which received
                    // messages are reloaded. Otherwise any server detail is shown trimmed.
                    if (response != null && response.getMensaje() != null && !StringHelper.isEmpty(response.getMensaje().getId())) {
                        DialogHelper.showTopToast(BaseActivity.this, getString(R.string.send_message_ok), AlertType.SuccessType.getValue());
                        getMensajesRecibidos(false, false, true, MessageType.MessageType.getValue());
                    } else if (response != null && response.getDetalle() != null && !StringHelper.isEmpty(response.getDetalle())) {
                        DialogHelper.showTopToast(BaseActivity.this, response.getDetalle().trim(), AlertType.InfoType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> sendMessage(to, asunto, message));
                });
            }
        });
    }

}
