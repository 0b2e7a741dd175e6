package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Gasto;

import java.util.List;

/**
 * Answer of the expenses listing: one page of expenses.
 */
public class GastosResponse {

    private String error;
    private List<Gasto> gastos;

    public String getError() {
        return error;
    }

    public List<Gasto> getGastos() {
        return gastos;
    }
}
