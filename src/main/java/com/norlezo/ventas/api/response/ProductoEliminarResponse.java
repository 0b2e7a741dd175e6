package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pedido;

/**
 * Result of removing an order line, with the updated order.
 */
public class ProductoEliminarResponse {

    private String pedido_producto_eliminado;
    private Pedido pedido;
    private String error;

    public String getPedido_producto_eliminado() {
        return pedido_producto_eliminado;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public String getError() {
        return error;
    }
}
