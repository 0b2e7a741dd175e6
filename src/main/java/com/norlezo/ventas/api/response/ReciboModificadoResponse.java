/*
 * Plain holder for a modified Recibo: recibo_modificado, a description, the Recibo, an array of
 * error strings and an Api object, each reached through an unchecked getter and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Recibo;

public class ReciboModificadoResponse {

    /**
     * A primitive int, so an unset value reads as 0, which looks the same as an explicit 0.
     */
    private int recibo_modificado;
    private String recibo_descripcion;
    private Recibo recibo;
    /**
     * getError returns this array itself rather than a copy, so any changes to its elements are
     * shared.
     */
    private String[] error;
    private Api api;

    public int getRecibo_modificado() {
        return recibo_modificado;
    }

    public void setRecibo_modificado(int recibo_modificado) {
        this.recibo_modificado = recibo_modificado;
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
