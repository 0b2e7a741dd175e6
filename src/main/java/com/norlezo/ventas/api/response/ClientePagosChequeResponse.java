package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cheque;

import java.util.List;

/**
 * Cheques of a client that can be applied to an order, plus an error text.
 */
public class ClientePagosChequeResponse {

    private List<Cheque> cheques;
    private String error;

    public List<Cheque> getCheques() {
        return cheques;
    }

    public String getError() {
        return error;
    }
}
