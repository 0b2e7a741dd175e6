package com.norlezo.ventas.model.entity;

/**
 * Share of sales by price type on the home screen.
 */
public class VentaTipoPrecio {

    private String porcentaje;

    public String getPorcentaje() {
        return porcentaje;
    }
}
