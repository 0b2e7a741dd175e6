package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cheque;

import java.util.List;

/**
 * Cheques not yet seen by the seller, plus an error text.
 */
public class ChequesNuevosResponse {

    private List<Cheque> cheques_nuevos;
    private String error;

    public List<Cheque> getCheques_nuevos() {
        return cheques_nuevos;
    }

    public String getError() {
        return error;
    }
}
