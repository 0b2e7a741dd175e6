package com.norlezo.ventas.api.response;

/**
 * Result of marking a message as read, plus an error text.
 */
public class MensajeLeidoResponse {

    private String mensaje_leido;
    private String error;

    public String getMensaje_leido() {
        return mensaje_leido;
    }

    public String getError() {
        return error;
    }
}
