package com.norlezo.ventas.api.response;

/**
 * Result of verifying a stock movement: an int outcome (1 when verified) and its description.
 */
public class StockVerificarResponse {

    private int stock_verificado;
    private String stock_descripcion;
    private String error;

    public int getStock_verificado() {
        return stock_verificado;
    }

    public String getStock_descripcion() {
        return stock_descripcion;
    }

    public String getError() {
        return error;
    }
}
