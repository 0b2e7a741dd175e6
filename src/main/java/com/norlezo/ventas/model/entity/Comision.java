package com.norlezo.ventas.model.entity;

/**
 * Commission of a period on the home screen. a_cobrar is the amount still to collect, as text.
 */
public class Comision {

    private String a_cobrar;

    public String getA_cobrar() {
        return a_cobrar;
    }
}
