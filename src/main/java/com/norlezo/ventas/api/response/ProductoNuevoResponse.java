package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;

import java.util.List;

/**
 * Result of adding or editing an order line: the order and the line, or the server's errors.
 */
public class ProductoNuevoResponse {

    private Pedido pedido;
    private Producto pedido_producto;
    private List<String> errores;
    private String error;

    public Pedido getPedido() {
        return pedido;
    }

    public Producto getPedido_producto() {
        return pedido_producto;
    }

    public List<String> getErrores() {
        return errores;
    }

    public String getError() {
        return error;
    }
}
