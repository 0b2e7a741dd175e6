package com.norlezo.ventas.model.entity;

/**
 * One summary tile: a description (for example "PENDIENTES") and a count or amount already
 * formatted as text.
 */
public class DeliveryCount {

    private String cantidad;
    private String descripcion;

    public DeliveryCount(String descripcion, String cantidad) {
        this.descripcion = descripcion;
        this.cantidad = cantidad;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
