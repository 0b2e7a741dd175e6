/*
 * Plain holder for a Pedido update result: an int pedido_modificado, three String fields for
 * entregado, confirmado and desconfirmado, the Pedido itself, an Api object and two separate error
 * Strings. Each field has its own getter and setter, listed in a different order from the fields.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Pedido;

public class UpdatePedidoResponse {

    /**
     * A primitive int defaulting to 0, while the three fields below are Strings that default to
     * null.
     */
    private int pedido_modificado;
    private String pedido_entregado;
    private String pedido_confirmado;
    private String pedido_desconfirmado;
    private Pedido pedido;
    private Api api;
    private String error;

    /**
     * Held apart from error, and each has its own accessors; setting one leaves the other
     * unchanged.
     */
    private String confirmar_error;

    public int getPedido_modificado() {
        return pedido_modificado;
    }

    public void setPedido_modificado(int pedido_modificado) {
        this.pedido_modificado = pedido_modificado;
    }

    public String getPedido_entregado() {
        return pedido_entregado;
    }

    public void setPedido_entregado(String pedido_entregado) {
        this.pedido_entregado = pedido_entregado;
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

    public String getConfirmar_error() {
        return confirmar_error;
    }

    public void setConfirmar_error(String confirmar_error) {
        this.confirmar_error = confirmar_error;
    }

    public String getPedido_confirmado() {
        return pedido_confirmado;
    }

    public void setPedido_confirmado(String pedido_confirmado) {
        this.pedido_confirmado = pedido_confirmado;
    }

    public String getPedido_desconfirmado() {
        return pedido_desconfirmado;
    }

    public void setPedido_desconfirmado(String pedido_desconfirmado) {
        this.pedido_desconfirmado = pedido_desconfirmado;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }
}
