/*
 * Read-only wrapper of an order's stock lines, with no error field; null until set.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.StockPedido;

import java.util.List;

/**
 * Stock lines of an order.
 */
public class PedidoStockResponse {

    private List<StockPedido> pedido_stock;

    public List<StockPedido> getPedido_stock() {
        return pedido_stock;
    }
}
