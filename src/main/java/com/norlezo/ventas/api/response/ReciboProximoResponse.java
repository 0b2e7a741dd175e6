package com.norlezo.ventas.api.response;

/**
 * Next receipt number, plus an error text.
 */
public class ReciboProximoResponse {

    private String numero;
    private String error;

    public String getNumero() {
        return numero;
    }

    public String getError() {
        return error;
    }
}
