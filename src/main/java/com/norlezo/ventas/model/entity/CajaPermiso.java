package com.norlezo.ventas.model.entity;

/**
 * What the user may do on one cash box. alta and lectura are 1 when granted; caja is the box id.
 */
public class CajaPermiso {

    private int id;
    private int alta;
    private int caja;
    private int lectura;
    private String nombre;

    public int getId() {
        return id;
    }

    public int getAlta() {
        return alta;
    }

    public int getCaja() {
        return caja;
    }

    public int getLectura() {
        return lectura;
    }

    public String getNombre() {
        return nombre;
    }
}
