package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Recibo;

/**
 * Detail of one receipt, plus an error text.
 */
public class ReciboDetalleResponse {

    private Recibo recibo;
    private String error;

    public Recibo getRecibo() {
        return recibo;
    }

    public String getError() {
        return error;
    }
}
