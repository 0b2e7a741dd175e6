/*
 * Plain holder for a modified Remito: remito_modificado, a description, the Remito, an Api object
 * and an error String, each with a getter and setter that store the value unchanged.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Remito;

public class RemitoModificarResponse {

    /**
     * A String here, while the Recibo and Presupuesto holders use an int for their result field,
     * so an unset value is null rather than 0.
     */
    private String remito_modificado;
    private String remito_descripcion;
    private Remito remito;
    private Api api;
    /**
     * A single String, not an array, so only one error text can be held.
     */
    private String error;

    public String getRemito_modificado() {
        return remito_modificado;
    }

    public void setRemito_modificado(String remito_modificado) {
        this.remito_modificado = remito_modificado;
    }

    public String getRemito_descripcion() {
        return remito_descripcion;
    }

    public void setRemito_descripcion(String remito_descripcion) {
        this.remito_descripcion = remito_descripcion;
    }

    public Remito getRemito() {
        return remito;
    }

    public void setRemito(Remito remito) {
        this.remito = remito;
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
