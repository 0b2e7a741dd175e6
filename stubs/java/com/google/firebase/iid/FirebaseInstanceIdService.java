/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which no served firebase-iid release holds any more. Firebase's
 * push service is a Google service that is not rebuilt here: this plain Service only hands the token-refresh event
 * (the INSTANCE_ID_EVENT action it is registered for) to onTokenRefresh, so that the app's subclass can run.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
