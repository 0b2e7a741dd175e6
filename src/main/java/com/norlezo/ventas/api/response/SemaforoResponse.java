package com.norlezo.ventas.api.response;

/**
 * Price check colour (semaforo) for a product, plus an error text.
 */
public class SemaforoResponse {

    private String semaforo;
    private String error;

    public String getSemaforo() {
        return semaforo;
    }

    public String getError() {
        return error;
    }
}
