package com.norlezo.ventas.model.entity;

/**
 * Quantity to deliver of one product when an order is confirmed. Sent to the server as JSON.
 */
public class PedidoProductoConfirmar {

    private String codigoUnico;
    private String entregar;

    public PedidoProductoConfirmar() {
    }

    public void setCodigoUnico(String codigoUnico) {
        this.codigoUnico = codigoUnico;
    }

    public void setEntregar(String entregar) {
        this.entregar = entregar;
    }
}
