/*
 * Holds the result of creating an order: an int registration flag, a description, an error string
 * and the Pedido entity. It has plain getters and setters and no Api field.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Pedido;

public class NuevoPedidoResponse {


    /**
     * Defaults to 0 when unset because an int cannot be null, and the setter accepts any int
     * without a range check.
     */
    private int pedido_registrado;
    private String pedido_descripcion;
    private String error;

    private Pedido pedido;

    public int getPedido_registrado() {
        return pedido_registrado;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public void setPedido_registrado(int pedido_registrado) {
        this.pedido_registrado = pedido_registrado;
    }

    public String getPedido_descripcion() {
        return pedido_descripcion;
    }

    public void setPedido_descripcion(String pedido_descripcion) {
        this.pedido_descripcion = pedido_descripcion;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
