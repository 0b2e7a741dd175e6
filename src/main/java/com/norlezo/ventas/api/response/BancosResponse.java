package com.norlezo.ventas.api.response;

import java.util.List;

/**
 * Bank names for the cheque forms and filters, plus an error text.
 */
public class BancosResponse {

    private List<String> bancos;
    private String error;

    public List<String> getBancos() {
        return bancos;
    }

    public String getError() {
        return error;
    }
}
