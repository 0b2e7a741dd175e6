package com.norlezo.ventas.model.entity;

/**
 * Pending collections on the home screen, for the seller and in total.
 */
public class CobrosPendientes {

    private String total_monto_usd;
    private String total_pedidos;
    private String vendedor_monto_usd;
    private String vendedor_pedidos;

    public String getTotal_monto_usd() {
        return total_monto_usd;
    }

    public String getTotal_pedidos() {
        return total_pedidos;
    }

    public String getVendedor_monto_usd() {
        return vendedor_monto_usd;
    }

    public String getVendedor_pedidos() {
        return vendedor_pedidos;
    }
}
