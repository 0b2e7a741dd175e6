package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pago;

/**
 * Result of adding a payment to an order: the payment created, plus an error text.
 */
public class PedidoPagoCajaAgregarResponse {

    private Pago pago;
    private String error;

    public Pago getPago() {
        return pago;
    }

    public String getError() {
        return error;
    }
}
