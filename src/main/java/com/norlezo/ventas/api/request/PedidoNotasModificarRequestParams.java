/*
 * Holds a pedido id and a notes string. It is built either empty and filled through the setters,
 * or in one step through the two-argument constructor.
 */
package com.norlezo.ventas.api.request;

public class PedidoNotasModificarRequestParams{
    private long pedido_id;
    private String notas;

    public PedidoNotasModificarRequestParams(){}

    public PedidoNotasModificarRequestParams(long pedido_id, String notas) {
        this.pedido_id = pedido_id;
        this.notas = notas;
    }

    public long getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(long pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }
}
