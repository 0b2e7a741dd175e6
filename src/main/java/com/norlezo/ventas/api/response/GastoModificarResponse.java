/*
 * Carries the result of changing a Gasto: the Gasto itself, a description string, an int result,
 * api and error, all handled through plain accessors with no checks.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Gasto;

public class GastoModificarResponse {


    private Api api;
    private String error;
    private Gasto gasto;
    private String gasto_descripcion;
    /**
     * As an int, this field reads 0 until it is set, so a zero here looks the same as a value that
     * was never assigned.
     */
    private int gasto_modificado;

    public int getGasto_modificado() {
        return gasto_modificado;
    }

    public void setGasto_modificado(int gasto_modificado) {
        this.gasto_modificado = gasto_modificado;
    }

    public String getGasto_descripcion() {
        return gasto_descripcion;
    }

    public void setGasto_descripcion(String gasto_descripcion) {
        this.gasto_descripcion = gasto_descripcion;
    }

    public Gasto getGasto() {
        return gasto;
    }

    public void setGasto(Gasto gasto) {
        this.gasto = gasto;
    }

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
