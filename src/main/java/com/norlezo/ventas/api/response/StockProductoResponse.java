package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Stock;

/**
 * Stock of one product, plus an error text.
 */
public class StockProductoResponse {

    private Stock stock;
    private String error;

    public Stock getStock() {
        return stock;
    }

    public String getError() {
        return error;
    }
}
