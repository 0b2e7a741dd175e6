package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Factura;

import java.util.List;

/**
 * Invoices of an order, plus an error text.
 */
public class FacturasResponse {

    private List<Factura> facturas;
    private String error;

    public List<Factura> getFacturas() {
        return facturas;
    }

    public String getError() {
        return error;
    }
}
