package com.norlezo.ventas.api.response;

import java.util.List;

/**
 * Branch names of a bank, plus an error text.
 */
public class SucursalesResponse {

    private List<String> sucursales;
    private String error;

    public List<String> getSucursales() {
        return sucursales;
    }

    public String getError() {
        return error;
    }
}
