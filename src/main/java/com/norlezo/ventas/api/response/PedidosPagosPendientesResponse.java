/*
 * Read-only holder of the pending-payment orders and an error text; no member here assigns them,
 * so both are null until filled.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pedido;

import java.util.List;

/**
 * Orders with pending payments, plus an error text.
 */
public class PedidosPagosPendientesResponse {

    private List<Pedido> pedidos_pagos_pendientes;
    private String error;

    public List<Pedido> getPedidos_pagos_pendientes() {
        return pedidos_pagos_pendientes;
    }

    public String getError() {
        return error;
    }
}
