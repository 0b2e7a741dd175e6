package com.norlezo.ventas.model.entity;

/**
 * Pending deliveries on the home screen, for the seller.
 */
public class EntregasPendientes {

    private String vendedor;

    public String getVendedor() {
        return vendedor;
    }
}
