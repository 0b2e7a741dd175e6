package com.norlezo.ventas.model.entity;

/**
 * Company that purchases are booked to. cuit is numeric; 0 means none.
 */
public class Empresa {

    private long cuit;
    private String nombre;
    private String nombre_corto;

    public long getCuit() {
        return cuit;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }
}
