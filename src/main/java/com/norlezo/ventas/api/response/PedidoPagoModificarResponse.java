/*
 * Holds the result of modifying a payment: an int modified flag with a String detail, two Pago
 * references, an Api object and an error text, all with plain accessors.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Pago;

public class PedidoPagoModificarResponse {

    /**
     * This is a primitive int, so it reads 0 when never set; the detail text sits in its own
     * String field.
     */
    private int pago_modificado;
    private String pago_modificado_detalle;
    private Pago pago;
    /**
     * A second Pago field, independent of pago; the class never links or compares the two.
     */
    private Pago pedido_pago;

    private Api api;
    private String error;

    public int getPago_modificado() {
        return pago_modificado;
    }

    public void setPago_modificado(int pago_modificado) {
        this.pago_modificado = pago_modificado;
    }

    public String getPago_modificado_detalle() {
        return pago_modificado_detalle;
    }

    public void setPago_modificado_detalle(String pago_modificado_detalle) {
        this.pago_modificado_detalle = pago_modificado_detalle;
    }

    public Pago getPago() {
        return pago;
    }

    public void setPago(Pago pago) {
        this.pago = pago;
    }

    public Pago getPedido_pago() {
        return pedido_pago;
    }

    public void setPedido_pago(Pago pedido_pago) {
        this.pedido_pago = pedido_pago;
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
