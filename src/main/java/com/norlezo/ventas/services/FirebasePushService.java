/*
 * Handles incoming Firebase push data. Two independent keys are read from the data map.
 * PUSH_ACTION is sent as a local broadcast when the app is in the foreground, or passed in a
 * bundle to relaunch the app when it is in the background. PUSH_MESSAGE is shown as a system
 * notification, whatever the app state. A single payload can carry both keys, so one message can
 * both trigger an action and post a notification.
 */
package com.norlezo.ventas.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norlezo.ventas.R;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;

public class FirebasePushService extends FirebaseMessagingService {

    /**
     * Action of the foreground broadcast. The action text travels in the PUSH_ACTION extra.
     */
    public static final String BROADCAST_ACTION                     = "PUSH";
    /**
     * Notification channel id. From Android O on, it must match the channel created in
     * sendNotification.
     */
    private static final String CHANNEL_ID                          = "push_messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Pushes with no data payload are ignored entirely, since both keys come from the data
        // map.
        if ((remoteMessage != null) && (remoteMessage.getData() != null) && (remoteMessage.getData().size() > 0)) {

            // accion
            String action = remoteMessage.getData().get("PUSH_ACTION");

            // This unbraced if covers the whole if/else below. An empty or missing action skips
            // both the broadcast and the relaunch.
            if (!StringHelper.isEmpty(action))
                if (!AppController.getInstance().isAppIsInBackground()) {
                    sendBroadCast(this, action);
                } else {
                    // In the background, the action travels in a bundle instead, under the same
                    // PUSH_ACTION key the broadcast uses.
                    Bundle bundle = new Bundle();
                    bundle.putString("PUSH_ACTION", action);
                    IntentHelper.launchApp("com.norlezo.ventas", bundle);
                }

            // mensaje
            String message = remoteMessage.getData().get("PUSH_MESSAGE");

            // This is checked separately from the action, so a message-only push still notifies.
            if (!StringHelper.isEmpty(message)) {
                sendNotification(message);
            }

        }

    }

    private void sendNotification(String messageBody) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setTicker(getString(R.string.app_name))
                        .setSubText("")
                        .setLights(Color.BLUE, 500, 1000)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        // Replaces the empty BigTextStyle set above, so the expanded view shows the full message
        // body.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(messageBody));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on. Re-creating the channel with the same id on each
        // push does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 0 means each new push replaces the previous notification rather than
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendBroadCast(Context context, String action) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("PUSH_ACTION", action);
        context.sendBroadcast(intent);
    }

}
