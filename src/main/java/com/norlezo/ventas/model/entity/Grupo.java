package com.norlezo.ventas.model.entity;

/**
 * Recipient group for messages.
 */
public class Grupo {

    private String nombre;

    public String getNombre() {
        return nombre;
    }
}
