/*
 * Plain holder for a Presupuesto result: presupuesto_registrado, a description, the Presupuesto
 * itself, an array of error strings and an Api object, each exposed through a getter and setter
 * with no checks.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Presupuesto;

public class PresupuestoNuevoResponse {

    /**
     * A primitive int, so it reads 0 when never set, which looks the same as an explicit 0.
     */
    private int presupuesto_registrado;
    private String presupuesto_descripcion;
    private Presupuesto presupuesto;
    /**
     * An array rather than a single String; getError hands back this same array, so callers can
     * change its elements in place.
     */
    private String[] error;
    private Api api;

    public int getPresupuesto_registrado() {
        return presupuesto_registrado;
    }

    public void setPresupuesto_registrado(int presupuesto_registrado) {
        this.presupuesto_registrado = presupuesto_registrado;
    }

    public String getPresupuesto_descripcion() {
        return presupuesto_descripcion;
    }

    public void setPresupuesto_descripcion(String presupuesto_descripcion) {
        this.presupuesto_descripcion = presupuesto_descripcion;
    }

    public Presupuesto getPresupuesto() {
        return presupuesto;
    }

    public void setPresupuesto(Presupuesto presupuesto) {
        this.presupuesto = presupuesto;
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
