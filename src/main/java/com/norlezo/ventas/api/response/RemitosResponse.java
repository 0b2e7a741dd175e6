package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.Remito;

import java.util.List;

/**
 * Remitos, and the receipts when the receipts of an order are asked for, plus an error text.
 */
public class RemitosResponse {

    private List<Remito> remitos;
    private List<Recibo> recibos;
    private String error;

    public List<Remito> getRemitos() {
        return remitos;
    }

    public List<Recibo> getRecibos() {
        return recibos;
    }

    public String getError() {
        return error;
    }
}
