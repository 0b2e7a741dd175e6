package com.norlezo.ventas.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

/**
 * Started service that checks for new notifications and messages once per start command. It
 * shows a system notification when the app is in the background. Otherwise it sends a broadcast
 * to the open screens.
 */
public class CheckNotificationService extends Service {

    /**
     * Action of the foreground broadcast. Receivers read KEY_NEW_ALERT (which kind of alert) and
     * KEY_NEW_ALERT_COUNT (how many) from it.
     */
    public static final String      BROADCAST_ACTION        = "KEY_BROADCAST_ALERTS";

    private Context                 mContext;
    private Intent                  mIntent;


    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = this;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ERROR", "Ejecutando servicio para chequeo de nuevas notificaciones...");

        // Created here because the notification callback fills and sends this intent. A new one per
        // start keeps extras from an earlier run out.
        mIntent = new Intent(BROADCAST_ACTION);
        // Only the first page is requested on each start.
        getNotificaciones(1);
        getMessages();

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void getNotificaciones(int page) {
        Log.e("ERROR", "Ejecutando getNotificaciones");

        // pages of 50 items
        Integer offset = (page - 1) * 50;

        // Offset and limit travel as strings. The "50" limit must match the page size used to
        // compute the offset, e.g. page 3 gives offset 100.
        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(),
                "no", String.valueOf(offset), "50", new SMResponse<NotificacionesResponse>() {
                    @Override
                    public void onSuccess(NotificacionesResponse response, int code) {

                        if ((response != null) && (response.getNotificaciones() != null)) {

                            Log.e("ERROR", "Servicio de Notificaciones. Obtenidas: " + response.getNotificaciones().size());

                            // An empty list produces neither a notification nor a broadcast.
                            if (response.getNotificaciones().size() > 0) {
                                if (AppController.getInstance().isAppIsInBackground()) {
                                    ResourcesHelper.showNotification(mContext,
                                            getString(R.string.snackbar_new_notifications));
                                } else {
                                    mIntent.putExtra("KEY_NEW_ALERT", "KEY_NEW_NOTIFICATION_ALERT");
                                    mIntent.putExtra("KEY_NEW_ALERT_COUNT", response.getNotificaciones().size());
                                    sendBroadcast(mIntent);
                                }
                            }
                        }

                    }

                    // Failures are dropped; nothing is shown or broadcast.
                    @Override
                    public void onFailure(IOException e, int code) {

                    }
                });
    }

    /**
     * Same flow for received messages, sharing the broadcast action and told apart by the
     * KEY_NEW_ALERT value. It sends an intent of its own, so the two answers, which may arrive
     * together on different threads, don't touch each other's extras.
     */
    public void getMessages() {

        UserController.getInstance().onGetMensajesRecibidos(UserController.getInstance().getUser(),
                "no", new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(MensajesResponse response, int code) {

                        if ((response != null) && (response.getMensajes() != null)) {

                            Log.e("ERROR", "Servicio de Mensajes. Obtenidos: " + response.getMensajes().size());

                            if (response.getMensajes().size() > 0) {

                                if (AppController.getInstance().isAppIsInBackground()) {
                                    ResourcesHelper.showNotification(mContext,
                                            getString(R.string.snackbar_new_messages));
                                } else {
                                    Intent intent = new Intent(BROADCAST_ACTION);
                                    intent.putExtra("KEY_NEW_ALERT", "KEY_NEW_MESSAGE_ALERT");
                                    intent.putExtra("KEY_NEW_ALERT_COUNT", response.getMensajes().size());
                                    sendBroadcast(intent);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(IOException e, int code) {

                    }
                });
    }

}
