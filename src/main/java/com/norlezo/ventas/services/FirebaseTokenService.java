/*
 * Forwards each refreshed Firebase instance-ID token to the user controller, which decides through
 * sendTokenIfNeeded whether to send it. The token is fetched at refresh time, not passed in.
 */
package com.norlezo.ventas.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norlezo.ventas.model.controller.UserController;

public class FirebaseTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String refreshedToken) {
        UserController.getInstance().sendTokenIfNeeded(refreshedToken);
    }
}
