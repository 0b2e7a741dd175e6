/*
 * Plain holder for a newly registered Recibo: recibo_registrado, a description, the Recibo, an
 * array of error strings and an Api object, each with a getter and setter that store or return the
 * value as is.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Recibo;

public class ReciboNuevoResponse {

    /**
     * A primitive int defaulting to 0, so a missing value looks the same as an explicit 0.
     */
    private int recibo_registrado;
    private String recibo_descripcion;
    private Recibo recibo;
    /**
     * getError returns this same array, so element changes made by a caller are visible here.
     */
    private String[] error;
    private Api api;

    public int getRecibo_registrado() {
        return recibo_registrado;
    }

    public void setRecibo_registrado(int recibo_registrado) {
        this.recibo_registrado = recibo_registrado;
    }

    public String getRecibo_descripcion() {
        return recibo_descripcion;
    }

    public void setRecibo_descripcion(String recibo_descripcion) {
        this.recibo_descripcion = recibo_descripcion;
    }

    public Recibo getRecibo() {
        return recibo;
    }

    public void setRecibo(Recibo recibo) {
        this.recibo = recibo;
    }

    public String[] getError() {
        return error;
    }

    public void setError(String[] error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
