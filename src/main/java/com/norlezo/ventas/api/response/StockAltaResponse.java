/*
 * Plain holder for a stock addition: stock_agregado, a description, the StockMovimiento, the
 * resulting Stock, an Api object and an error String. Every field is read and written only through
 * its own getter and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Stock;
import com.norlezo.ventas.model.entity.StockMovimiento;

public class StockAltaResponse {

    /**
     * A primitive int, so it reads 0 until set and an unset value cannot be told apart from 0.
     */
    private int stock_agregado;
    private String stock_descripcion;
    private StockMovimiento stock_movimiento;
    /**
     * Typed as a single Stock, while StockGeneralResponse keeps a list of StockGeneral under the
     * same stock_general name, so code moving between the two cannot reuse the type.
     */
    private Stock stock_general;
    private Api api;
    private String error;

    public int getStock_agregado() {
        return stock_agregado;
    }

    public void setStock_agregado(int stock_agregado) {
        this.stock_agregado = stock_agregado;
    }

    public String getStock_descripcion() {
        return stock_descripcion;
    }

    public void setStock_descripcion(String stock_descripcion) {
        this.stock_descripcion = stock_descripcion;
    }

    public StockMovimiento getStock_movimiento() {
        return stock_movimiento;
    }

    public void setStock_movimiento(StockMovimiento stock_movimiento) {
        this.stock_movimiento = stock_movimiento;
    }

    public Stock getStock_general() {
        return stock_general;
    }

    public void setStock_general(Stock stock_general) {
        this.stock_general = stock_general;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
