package com.norlezo.ventas.api.response;

/**
 * Duplicate check of a purchase invoice: 0 when it does not exist, 1 when it does.
 */
public class ExisteCompraResponse {

    private int compra_existe;

    public int getCompra_existe() {
        return compra_existe;
    }
}
