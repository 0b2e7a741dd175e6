/*
 * Holds a list of StockGeneral together with two int totals, an Api object and an error String.
 * Each value is exposed through a plain getter and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.StockGeneral;

import java.util.List;

public class StockGeneralResponse {

    private List<StockGeneral> stock_general;
    /**
     * total_codigos and total_productos are stored separately from the list; nothing here derives
     * them from it or keeps them in step with stock_general.size().
     */
    private int total_codigos;
    private int total_productos;
    private Api api;
    private String error;

    public List<StockGeneral> getStock_general() {
        return stock_general;
    }

    public void setStock_general(List<StockGeneral> stock_general) {
        this.stock_general = stock_general;
    }

    public int getTotal_codigos() {
        return total_codigos;
    }

    public void setTotal_codigos(int total_codigos) {
        this.total_codigos = total_codigos;
    }

    public int getTotal_productos() {
        return total_productos;
    }

    public void setTotal_productos(int total_productos) {
        this.total_productos = total_productos;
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
