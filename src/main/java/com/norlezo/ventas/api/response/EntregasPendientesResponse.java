/*
 * Holds four delivery values as Strings, along with api and error; no parsing or totals happen
 * here, so the caller must convert them before doing any arithmetic. The accessors store and
 * return the values directly.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;

public class EntregasPendientesResponse {

    private Api api;
    private String error;

    /**
     * Each of these four stays null, not "0", until it is set, and this class enforces no relation
     * between them.
     */
    private String entregas_pendientes;
    private String entregas_deposito;
    private String entregas_transporte;
    private String entregas_reparto;

    public String getEntregas_pendientes() {
        return entregas_pendientes;
    }

    public void setEntregas_pendientes(String entregas_pendientes) {
        this.entregas_pendientes = entregas_pendientes;
    }


    public String getEntregas_deposito() {
        return entregas_deposito;
    }

    public void setEntregas_deposito(String entregas_deposito) {
        this.entregas_deposito = entregas_deposito;
    }

    public String getEntregas_transporte() {
        return entregas_transporte;
    }

    public void setEntregas_transporte(String entregas_transporte) {
        this.entregas_transporte = entregas_transporte;
    }

    public String getEntregas_reparto() {
        return entregas_reparto;
    }

    public void setEntregas_reparto(String entregas_reparto) {
        this.entregas_reparto = entregas_reparto;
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
