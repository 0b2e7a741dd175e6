/*
 * Single-payment wrapper with no error field; the getter returns null when unset.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pago;

/**
 * Detail of one payment.
 */
public class PagoInfoResponse {

    private Pago pago;

    public Pago getPago() {
        return pago;
    }
}
