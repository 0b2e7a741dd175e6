package com.norlezo.ventas.model.entity;

/**
 * Bank from the BCRA list in the config. codigo is the bank code as text; callers compare it and parse it
 * with Integer.valueOf.
 */
public class Banco {

    private String codigo;
    private String nombre;

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }
}
