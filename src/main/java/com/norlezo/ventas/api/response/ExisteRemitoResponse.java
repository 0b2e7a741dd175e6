package com.norlezo.ventas.api.response;

/**
 * Duplicate check of a remito: 0 when it does not exist, 1 when it does.
 */
public class ExisteRemitoResponse {

    private int remito_existe;

    public int getRemito_existe() {
        return remito_existe;
    }
}
