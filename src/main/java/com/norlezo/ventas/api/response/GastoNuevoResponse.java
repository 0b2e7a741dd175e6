/*
 * Holds the result of registering an expense: a numeric registration flag, a description, an error
 * string, the Gasto entity and an Api object. Each is exposed through a plain getter and setter
 * pair with no checks.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Gasto;

public class GastoNuevoResponse {


    /**
     * This is a primitive int, so it reads 0 until set, and an unset value cannot be told apart
     * from an explicit 0.
     */
    private int gasto_registrado;
    private String gasto_descripcion;
    private String error;

    private Gasto gasto;
    private Api api;

    public int getGasto_registrado() {
        return gasto_registrado;
    }

    public void setGasto_registrado(int gasto_registrado) {
        this.gasto_registrado = gasto_registrado;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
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
}
