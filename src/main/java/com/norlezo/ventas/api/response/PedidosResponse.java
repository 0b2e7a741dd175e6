package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Pedido;

import java.util.List;

/**
 * Page of orders; the api block carries the record total.
 */
public class PedidosResponse {

    private List<Pedido> pedidos;
    private Api api;
    private String error;

    public List<Pedido> getPedidos() {
        return pedidos;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
