package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Login;

/**
 * Login data of a client for the client app, plus an error text.
 */
public class ClienteLoginResponse {

    private Login login;
    private String error;

    public Login getLogin() {
        return login;
    }

    public String getError() {
        return error;
    }
}
