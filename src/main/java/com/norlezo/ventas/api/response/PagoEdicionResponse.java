/*
 * Holds the result of editing a payment: a modified flag and a receipt value, both as Strings, the
 * Pago entity, an Api object and an error text, each with a bare getter and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Pago;

public class PagoEdicionResponse {
    /**
     * Unlike the int flags in some sibling responses, this flag is a String, so it reads null
     * rather than 0 when never set.
     */
    private String comprobante_modificado;
    private String comprobante;
    private Pago pago;
    private Api api;
    private String error;

    public String getComprobante_modificado() {
        return comprobante_modificado;
    }

    public void setComprobante_modificado(String comprobante_modificado) {
        this.comprobante_modificado = comprobante_modificado;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public Pago getPago() {
        return pago;
    }

    public void setPago(Pago pago) {
        this.pago = pago;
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
