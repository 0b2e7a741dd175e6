package com.norlezo.ventas.model.entity;

/**
 * Code and description pair used by several config lists.
 */
public class GenericType {

    private String codigo;
    private String descripcion;

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
