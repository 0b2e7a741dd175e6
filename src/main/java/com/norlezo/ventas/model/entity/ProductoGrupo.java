package com.norlezo.ventas.model.entity;

/**
 * Product group used to filter the price list.
 */
public class ProductoGrupo {

    private String id;
    private String nombre;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
