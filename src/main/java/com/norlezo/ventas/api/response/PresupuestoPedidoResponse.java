package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pedido;

/**
 * Order created from a budget, plus an error text.
 */
public class PresupuestoPedidoResponse {

    private Pedido pedido;
    private String error;

    public Pedido getPedido() {
        return pedido;
    }

    public String getError() {
        return error;
    }
}
