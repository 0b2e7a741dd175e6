/*
 * Holds one notification with getters only, except for leido.
 */
package com.norlezo.ventas.model.entity;

/**
 * Notification or message. leido is "1" when read and "0" when not.
 */
public class Notificacion {

    private String id;
    private String de;
    private String fecha_alta;
    private String leido;
    private String texto;
    private String titulo;

    public String getId() {
        return id;
    }

    public String getDe() {
        return de;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public String getLeido() {
        return leido;
    }

    /**
     * leido is the only field with a setter, so a notification can be marked read locally, for
     * example with setLeido("1"), without replacing the object.
     */
    public void setLeido(String leido) {
        this.leido = leido;
    }

    public String getTexto() {
        return texto;
    }

    public String getTitulo() {
        return titulo;
    }
}
