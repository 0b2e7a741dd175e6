package com.norlezo.ventas.model.entity;

/**
 * Code and title pair used by several config lists (sale types, users, places...).
 */
public class TipoVenta {

    private String codigo;
    private String general;
    private String titulo;

    public String getCodigo() {
        return codigo;
    }

    public String getGeneral() {
        return general;
    }

    public String getTitulo() {
        return titulo;
    }
}
