package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.PagoCliente;

import java.util.List;

/**
 * Cash payments of a client that can be applied to an order, plus an error text.
 */
public class ClientePagosCajaResponse {

    private List<PagoCliente> pagos;
    private String error;

    public List<PagoCliente> getPagos() {
        return pagos;
    }

    public String getError() {
        return error;
    }
}
