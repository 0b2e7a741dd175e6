/*
 * Holds the result of editing a Cheque. It carries the Cheque object, an int cheque_modificado, a
 * request_detalle string, and an Api and error pair, all through plain accessors.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cheque;

public class ChequeEditarResponse {

    private Cheque cheque;
    /**
     * As a primitive int this reads 0 when never set, so a zero cannot be told apart from an
     * absent value.
     */
    private int cheque_modificado;

    public int getCheque_modificado() {
        return cheque_modificado;
    }

    public void setCheque_modificado(int cheque_modificado) {
        this.cheque_modificado = cheque_modificado;
    }

    private String request_detalle;

    public String getRequest_detalle() {
        return request_detalle;
    }

    public void setRequest_detalle(String request_detalle) {
        this.request_detalle = request_detalle;
    }

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }

    private Api api;
    private String error;

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
