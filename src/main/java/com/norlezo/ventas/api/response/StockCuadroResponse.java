package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.TipoStockCuadro;

import java.util.List;

/**
 * Stock summary by type, plus an error text.
 */
public class StockCuadroResponse {

    private List<TipoStockCuadro> stock;
    private String error;

    public List<TipoStockCuadro> getStock() {
        return stock;
    }

    public String getError() {
        return error;
    }
}
