package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Compra;

import java.util.List;

/**
 * Answer of the purchases listing: one page of purchases.
 */
public class ComprasResponse {

    private String error;
    private List<Compra> compras;

    public String getError() {
        return error;
    }

    public List<Compra> getCompras() {
        return compras;
    }
}
