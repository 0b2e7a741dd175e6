/*
 * Read-only holder of a product list and an error text; the class never assigns either, so both
 * start null.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Producto;

import java.util.List;

/**
 * Product list, plus an error text.
 */
public class ProductosResponse {

    private List<Producto> productos;
    private String error;

    public List<Producto> getProductos() {
        return productos;
    }

    public String getError() {
        return error;
    }
}
