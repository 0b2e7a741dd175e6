/*
 * Holds one row of the invoice list as text fields with getters only; nothing in the class sets
 * them, so a field not filled from outside reads as null.
 */
package com.norlezo.ventas.model.entity;

/**
 * Invoice row of the invoice list. Every value is text.
 */
public class Factura {

    private String comprobante;
    private String cuit;
    private String fecha;
    private String razon_social;
    private String total;
    private String pdf;

    public String getComprobante() {
        return comprobante;
    }

    public String getCuit() {
        return cuit;
    }

    public String getFecha() {
        return fecha;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public String getTotal() {
        return total;
    }

    public String getPdf() {
        return pdf;
    }
}
