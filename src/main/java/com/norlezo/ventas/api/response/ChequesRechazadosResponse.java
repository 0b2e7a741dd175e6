/*
 * Read-only holder: no setter or constructor here assigns the list or the error, so both stay null
 * unless filled from outside.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cheque;

import java.util.List;

/**
 * Rejected cheques, plus an error text.
 */
public class ChequesRechazadosResponse {

    private List<Cheque> cheques_rechazados;
    private String error;

    public List<Cheque> getCheques_rechazados() {
        return cheques_rechazados;
    }

    public String getError() {
        return error;
    }
}
