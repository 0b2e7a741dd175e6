package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Precios;

import java.util.List;

/**
 * Answer of the price list of one product type.
 */
public class PricesListResponse {

    private String error;
    private List<Precios> precios;

    public String getError() {
        return error;
    }

    public List<Precios> getPrecios() {
        return precios;
    }
}
