/*
 * Holds a list of Recibo with a single error String and an Api object, each reached through a
 * getter and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Recibo;

import java.util.List;

public class RecibosResponse {

    /**
     * Null until setRecibos is called; getRecibos returns the stored list itself, not a copy.
     */
    private List<Recibo> recibos;
    private String error;
    private Api api;

    public List<Recibo> getRecibos() {
        return recibos;
    }

    public void setRecibos(List<Recibo> recibos) {
        this.recibos = recibos;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
