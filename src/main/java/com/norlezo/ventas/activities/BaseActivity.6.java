package com.norlezo.ventas.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.EntregasPendientesResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.api.response.MensajeLeidoResponse;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.api.response.NotificacionLeidaResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.MessageBoxType;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.DeliveriesController;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.DeliveryCount;
import com.norlezo.ventas.model.entity.Notificacion;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.PopupMessageDetail;
import com.norlezo.ventas.view.PopupMessages;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base screen holding the shared server calls for messages, notifications, cheques, deliveries,
 * orders and clients. Every network callback switches to the UI thread before touching views.
 * Every failure offers a retry that repeats the call with the same arguments.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    
    /**
     * Unread-notification count behind the badge. The shown code decrements it only while it is
     * positive.
     */
    private int mNotiCount;   
    private int mMessageCount;
    public View mViewForSnackbar;
    /**
     * Static, so this badge view is shared by every BaseActivity instance. Each read updates
     * whichever view was last assigned here.
     */
    public static TextView mTxtBadgeMessages;
    
    private PopupMessages mPopupMessage;

    /**
     * Does nothing when the notification is null or has an empty id, so no request is sent and no
     * progress dialog is shown.
     */
    public void readNotification(final boolean showProgressDialog, final Notificacion notificacion) {
        if (notificacion != null && !StringHelper.isEmpty(notificacion.getId())) {
            if (showProgressDialog) {
                showProgress();
            }

            UserController.getInstance().onReadNotification(UserController.getInstance().getUser(), notificacion.getId(), new SMResponse<NotificacionLeidaResponse>() {
                @Override
                public void onSuccess(final NotificacionLeidaResponse response, int code) {
                    runOnUiThread(() -> {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            hideProgress();
                            if (response != null && !StringHelper.isEmpty(response.getNotificacion_leida())) {
                                // The counter and the popup change only when the server answers
                                // notificacion_leida "1". Any other value leaves both untouched.
                                if (response.getNotificacion_leida().compareTo("1") == 0) { // notificacion leida
                                    // The guard keeps the notification count at zero or above,
                                    // even if several reads are confirmed after the count has
                                    // already reached zero.
                                    if (mNotiCount > 0) {
                                        mNotiCount--;
                                    }
                                    setNotificationBadger(mNotiCount);
                                    if (mPopupMessage != null) {
                                        mPopupMessage.setReadMessage(notificacion);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        // The retry repeats the same notification with the same progress-dialog
                        // choice.
                        DialogHelper.reintentar(BaseActivity.this, view -> readNotification(showProgressDialog, notificacion));
                    });
                }
            });
        }
    }

    public void getMensajesRecibidos(final boolean showProgressDialog, final boolean onlyNews, final boolean showPopup, final int messageType) {
        // When onlyNews is true the request carries "no". Otherwise it carries null.
        String onlyNewsMessage =  null;
        if (onlyNews) {
            onlyNewsMessage = "no";
        }
        UserController.getInstance().onGetMensajesRecibidos(UserController.getInstance().getUser(), onlyNewsMessage, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getMensajes() != null) {
                                // The message badge is set to the size of the returned list only
                                // when onlyNews was requested. Full listings leave the badge
                                // untouched.
                                if (onlyNews) {
                                    setMessageBadger(response.getMensajes().size());
                                }
                                if (showPopup) {
                                    // Counts unread entries, where leido "0" means unread, and
                                    // stops at the second one because only "exactly one" matters.
                                    // For example, leido values "1","0","0" stop with count 2 and
                                    // open no detail popup, while "1","0" open the detail for that
                                    // single message.
                                    int count = 0;
                                    Notificacion result = null;
                                    showPopupMessage(response.getMensajes(), messageType, MessageBoxType.MessageInboxType.getValue());
                                    if (response.getMensajes().size() > 0) {
                                        for (Notificacion msg: response.getMensajes()) {
                                            if (!StringHelper.isEmpty(msg.getLeido())) {
                                                if (msg.getLeido().compareTo("0") == 0) { // mensaje no leido
                                                    count++;
                                                    result = msg;
                                                    if (count > 1) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The detail popup opens on top of the list popup only
                                        // when exactly one message is unread. The entry is then
                                        // set to "1" locally, and readMessage runs without a
                                        // progress dialog so the server records the read in the
                                        // background.
                                        if (count == 1 && result != null) { // mensaje popup
                                            PopupMessageDetail popup = new PopupMessageDetail(BaseActivity.this, result);
                                            popup.show();
                                            result.setLeido("1");
                                            readMessage(false, result);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> DialogHelper.reintentar(BaseActivity.this, view -> getMensajesRecibidos(showProgressDialog, onlyNews, showPopup, messageType)));
            }
        });
    }

    public void checkIfHaveNewMessages() {
        // The snackbar appears only when there is at least one counted message and a view has been
        // assigned to anchor it.
        if (mMessageCount > 0 && mViewForSnackbar != null) {
            // The Leer action reloads the whole received inbox (onlyNews false) with the popup
            // shown, so this path never resets the badge.
            DialogHelper.buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_messages), getString(R.string.leer), 0, view -> {
                getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
            }).show();
        }
    }

    public void checkIfHaveNewNotifications() {
        // Same rule for notifications: the snackbar needs a positive count and an anchor view.
        if (mNotiCount > 0 && mViewForSnackbar != null) {
            DialogHelper.buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_notifications), getString(R.string.leer), 0, view -> {
                // Opens the full notification list with the popup shown, passing NotificationType
                // and 1 to getNotificaciones.
                getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
            }).show();
        }
    }


    public void getMensajesEnviados(final boolean showProgressDialog, final boolean onlyNews, final boolean showPopup, final int messageType) {
        if (showProgressDialog) {
            showProgress();
        }
        String onlyNewsMessage =  null;
        if (onlyNews) {
            onlyNewsMessage = "no";
        }
        UserController.getInstance().onGetMensajesEnviados(UserController.getInstance().getUser(), onlyNewsMessage, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getMensajes() != null) {
                                if (onlyNews) {
                                    setMessageBadger(response.getMensajes().size());
                                }
                                if (showPopup) {
                                    showPopupMessage(response.getMensajes(), messageType, MessageBoxType.MessageOutboxType.getValue());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getMensajesEnviados(showProgressDialog, onlyNews, showPopup, messageType));
                });
            }
        });
    }

    public void getMensajesTodos(final boolean showProgressDialog, final boolean showPopup, final int messageType) {
        if (showProgressDialog) {
            showProgress();
        }

        UserController.getInstance().onGetMensajesTodos(UserController.getInstance().getUser(), new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getMensajes() != null) {
                                if (showPopup) {
                                    // Same single-unread rule as the received-messages inbox: two
                                    // or more unread entries stop the scan, and no detail popup
                                    // opens.
                                    int count = 0;
                                    Notificacion result = null;
                                    showPopupMessage(response.getMensajes(), messageType, MessageBoxType.MessageAllType.getValue());
                                    if (response.getMensajes().size() > 0)
                                    for (Notificacion msg: response.getMensajes()) {
                                        if (!StringHelper.isEmpty(msg.getLeido())) {
                                            if (msg.getLeido().compareTo("0") == 0) { // mensaje no leido
                                                count++;
                                                result = msg;
                                                if (count > 1) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Only a lone unread message is opened and marked read,
                                    // locally first and then on the server through readMessage.
                                    if (count == 1 && result != null) { // mensaje popup
                                        PopupMessageDetail popup = new PopupMessageDetail(BaseActivity.this, result);
                                        popup.show();
                                        result.setLeido("1");
                                        readMessage(false, result);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getMensajesTodos(showProgressDialog, showPopup, messageType));
                });
            }
        });
    }

    /**
     * Like readNotification, this skips a null notification or one with an empty id, with no
     * request and no dialog.
     */
    public void readMessage(final boolean showProgressDialog, final Notificacion notificacion) {
        if (notificacion != null && !StringHelper.isEmpty(notificacion.getId())) {
            if (showProgressDialog) {
                showProgress();
            }

            UserController.getInstance().onReadMessage(UserController.getInstance().getUser(), notificacion.getId(), new SMResponse<MensajeLeidoResponse>() {
                @Override
                public void onSuccess(final MensajeLeidoResponse response, int code) {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (response != null) {
                            if (checkErrors(response.getError())) {
                                reLogin();
                            } else {
                                if (!StringHelper.isEmpty(response.getMensaje_leido())) {
                                    // The message counter drops only when the server returns
                                    // mensaje_leido "1". It never goes below zero.
                                    if (response.getMensaje_leido().compareTo("1") == 0) { // mensaje leido
                                        mPopupMessage.setReadMessage(notificacion);
                                        if (mMessageCount > 0) {
                                            mMessageCount--;
                                        }
                                        // The badge is hidden at zero and shown otherwise, and its
                                        // text is rewritten in both cases. For example, 1 unread
                                        // becomes 0, so the badge is hidden and its text is set to
                                        // "0".
                                        if (mMessageCount > 0) {
                                            mTxtBadgeMessages.setVisibility(View.VISIBLE);
                                        } else {
                                            mTxtBadgeMessages.setVisibility(View.GONE);
                                        }
                                        mTxtBadgeMessages.setText(String.valueOf(mMessageCount));
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, view -> readMessage(showProgressDialog, notificacion));
                    });
                }
            });
        }
    }


    private void goToCheckDetails(Cheque cheque) {
        Bundle bundle = new Bundle();
        // The detail screen reads the cheque from the KEY_CHEQUE entry of this bundle.
        bundle.putParcelable("KEY_CHEQUE", cheque);
        IntentHelper.goToChequeDetalleWithParams(BaseActivity.this, bundle);
    }

    public void getCheque(final String id) {
        showProgress();

        // The lookup is by id alone. The three other criteria are passed as Constantes.EMPTY.
        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(),
                Constantes.EMPTY, Constantes.EMPTY, Constantes.EMPTY, id, new SMResponse<ExisteChequeResponse>() {
                    @Override
                    public void onSuccess(ExisteChequeResponse response, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (response != null) {
                                // The error here is an array and only its first element is
                                // checked. Returning after reLogin keeps the screen from
                                // navigating.
                                if (response.getError() != null) { // check errores
                                    if (checkErrors(response.getError()[0])) {
                                        reLogin();
                                        return;
                                    }
                                }
                                if (response.getCheque() != null) {
                                    // Navigation happens only for a cheque with a positive id. A
                                    // missing cheque or an id of 0 closes the progress dialog and
                                    // shows nothing.
                                    if (response.getCheque().getId() > 0) { // ok.
                                        goToCheckDetails(response.getCheque());
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(BaseActivity.this, view -> getCheque(id));
                        });
                    }
                });
    }

    public void getEntregasResumen(boolean showProgressDialog, final RecyclerView recyclerView, final Activity context) {

        if (showProgressDialog) {
            showProgress();
        }
        DeliveriesController.getInstance().onEntregasPendientes(UserController.getInstance().getUser(), new SMResponse<EntregasPendientesResponse>() {
            @Override
            public void onSuccess(final EntregasPendientesResponse response, int code) {
                // The callback posts to the Activity passed in, not to this one, so the caller's
                // context decides which UI thread and which retry dialog are used.
                context.runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            // Always four rows in this fixed order. The RETIRO row takes its value
                            // from entregas_deposito.
                            ArrayList<DeliveryCount> entregasResumen = new ArrayList<>();
                            entregasResumen.add(new DeliveryCount("PENDIENTES", response.getEntregas_pendientes()));
                            entregasResumen.add(new DeliveryCount("TRANSPORTE", response.getEntregas_transporte()));
                            entregasResumen.add(new DeliveryCount("REPARTO", response.getEntregas_reparto()));
                            entregasResumen.add(new DeliveryCount("RETIRO", response.getEntregas_deposito()));

                            showRecycler(entregasResumen, recyclerView, context);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The retry always shows the progress dialog, whatever the first call
                        // asked for.
                        DialogHelper.reintentar(context, view -> getEntregasResumen(true, recyclerView, context));
                    }
                });
            }
        });
    }

    public void getPedidoDetalle(final String pedidoId) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getPedido() != null) {
                                showDetails(response.getPedido(), null);
                            } else {
                                DialogHelper.showTopToast(BaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                            }
                            // The progress dialog is closed here only after the order details or
                            // the not-found toast have been shown.
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getPedidoDetalle(pedidoId));
                });
            }
        });
    }

    public void getPedidoDetalle(final String pedidoId, final String action, final Pago payData) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response.getError() != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                    } //condicion de respuesta ok
                    if (response.getPedido() != null) {
                        // The action must not be null, since compareTo on a null action throws.
                        // Only "KEY_ACTION_IMAGES" opens the image screen. Every other action goes
                        // to showDetails along with payData.
                        if (action.compareTo("KEY_ACTION_IMAGES") == 0) {
                            Bundle bundle = new Bundle();
                            // The delivery photos are copied into a new ArrayList, and the
                            // ArrayList constructor throws if getFotos_entrega() returns null. The
                            // whole response also travels under KEY_ORDER_DETAIL, alongside the
                            // order under KEY_PEDIDO_ID.
                            bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(response.getFotos_entrega()));
                            bundle.putParcelable("KEY_PEDIDO_ID", response.getPedido());
                            bundle.putParcelable("KEY_ORDER_DETAIL", response);

                            IntentHelper.goToPedidoImagen(BaseActivity.this, bundle);
                        } else {
                            showDetails(response.getPedido(), action, payData);
                        }

                    } else {
                        DialogHelper.showTopToast(BaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getPedidoDetalle(pedidoId, action, payData));
                });
            }
        });
    }

    // obtiene detalle del cliente por CUIT y abre el detalle del cliente
    public void showClientDetailByCuit(final String clienteCuit) {
        showProgress();
        UserController.getInstance().onGetClienteByCuit(clienteCuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(final ClienteByCuitResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            // A client counts as found only when it is present and has a non-empty
                            // nombre. Otherwise a not-found toast is shown.
                            if (response.getCliente() != null && !StringHelper.isEmpty(response.getCliente().getNombre())) {
                                Bundle bundle = new Bundle();
                                // Contacts and transports travel beside the client under their own
                                // keys.
                                bundle.putParcelable("KEY_CLIENTE", response.getCliente());
                                bundle.putParcelableArrayList("KEY_CONTACTOS", response.getContactos());
                                bundle.putParcelableArrayList("KEY_TRANSPORTS", response.getTransportes());
                                IntentHelper.goToClienteDetalle(BaseActivity.this, bundle);
                            } else {
                                DialogHelper.showTopToast(BaseActivity.this, getString(R.string.client_not_found), AlertType.WarningType.getValue());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> showClientDetailByCuit(clienteCuit));
                });
            }
        });
    }

    /**
     * Searches only the client list already held by OrderController and makes no server call. It
     * returns the first client whose trimmed cuit equals the trimmed argument, so " 30-1 " matches
     * "30-1". It returns null for an empty argument, an empty or null list, or no match.
     */
    public Cliente getClienteByCuit(String cuit) {

        if (!StringHelper.isEmpty(cuit)) {
            List<Cliente> clienteList = OrderController.getInstance().getmClientes();
            if (clienteList != null && clienteList.size() > 0) {
                for (Cliente cliente : clienteList) {
                    // Null clients and clients with an empty cuit are skipped, not compared.
                    if (cliente != null && !StringHelper.isEmpty(cliente.getCuit())) {
                        if (cliente.getCuit().trim().compareTo(cuit.trim()) == 0) {
                            return cliente;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setTextColor(TextView textView, String accountType) {
        // Switching on a String throws if accountType is null. An unknown key, or text outside the
        // listed values, leaves the current color unchanged.
        switch (accountType) {
            case "KEY_ACCOUNT_TYPE":
                // The text values within each case are mutually exclusive, so at most one of these
                // separate ifs applies.
                if (textView.getText().toString().compareTo("C1") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_c1));
                }
                if (textView.getText().toString().compareTo("C2") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_c2));
                }
                if (textView.getText().toString().compareTo("C3") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_c3));
                }
                break;
            case "KEY_ACCOUNT_TYPE_CC":
                if (textView.getText().toString().compareTo("SI") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_cc_si));
                }
                if (textView.getText().toString().compareTo("NO") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_cc_no));
                }
                break;
        }

    }

}
