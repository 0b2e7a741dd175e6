/*
 * Read-only holder of a stock list and an error text; nothing here assigns them, so both start
 * null.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Stock;

import java.util.List;

/**
 * Stock list, plus an error text.
 */
public class StockResponse {

    private List<Stock> stock;
    private String error;

    public List<Stock> getStock() {
        return stock;
    }

    public String getError() {
        return error;
    }
}
