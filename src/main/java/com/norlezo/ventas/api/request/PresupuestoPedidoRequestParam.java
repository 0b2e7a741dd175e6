/*
 * Groups a Presupuesto with five free-text choices (price type, sale type, payment form, delivery
 * form and comments) into one mutable parameter object. It has only the implicit no-argument
 * constructor, so every field starts null until its setter is called.
 */
package com.norlezo.ventas.api.request;

import com.norlezo.ventas.model.entity.Presupuesto;

public class PresupuestoPedidoRequestParam {

    /**
     * The Presupuesto is held by reference, so later changes to that object are visible through
     * getPresupuesto().
     */
    private Presupuesto presupuesto;
    /**
     * Each choice is a plain String with no check in its setter, so any text, including empty or
     * null, is stored as given.
     */
    private String tipoPrecio;
    private String tipoVenta;
    private String formaPago;
    private String formaEntrega;
    private String comentarios;

    public Presupuesto getPresupuesto() {
        return presupuesto;
    }

    public void setPresupuesto(Presupuesto presupuesto) {
        this.presupuesto = presupuesto;
    }

    public String getTipoPrecio() {
        return tipoPrecio;
    }

    public void setTipoPrecio(String tipoPrecio) {
        this.tipoPrecio = tipoPrecio;
    }

    public String getTipoVenta() {
        return tipoVenta;
    }

    public void setTipoVenta(String tipoVenta) {
        this.tipoVenta = tipoVenta;
    }

    public String getFormaPago() {
        return formaPago;
    }

    public void setFormaPago(String formaPago) {
        this.formaPago = formaPago;
    }

    public String getFormaEntrega() {
        return formaEntrega;
    }

    public void setFormaEntrega(String formaEntrega) {
        this.formaEntrega = formaEntrega;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }
}
