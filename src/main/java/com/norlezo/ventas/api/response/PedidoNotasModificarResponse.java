/*
 * Holds the result of an order change: modified and confirmed flags as Strings, the Pedido entity,
 * an Api object and an error text, with no Nota field.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Pedido;

public class PedidoNotasModificarResponse {

    private String pedido_modificado;
    /**
     * This is separate from pedido_modificado, so a caller can read whether the order was changed
     * and whether it was confirmed as two distinct values; both read null until set.
     */
    private String pedido_confirmado;
    private Pedido pedido;

    private Api api;
    private String error;

    public String getPedido_modificado() {
        return pedido_modificado;
    }

    public void setPedido_modificado(String pedido_modificado) {
        this.pedido_modificado = pedido_modificado;
    }

    public String getPedido_confirmado() {
        return pedido_confirmado;
    }

    public void setPedido_confirmado(String pedido_confirmado) {
        this.pedido_confirmado = pedido_confirmado;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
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
