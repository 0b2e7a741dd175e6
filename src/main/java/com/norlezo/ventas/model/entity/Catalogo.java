/*
 * Holds one product's catalog data in plain fields exposed only through getters; nothing in the
 * class assigns them, so each one stays null until it is filled from outside.
 */
package com.norlezo.ventas.model.entity;

import java.util.List;

/**
 * Catalog entry of a product: texts, the PDF sheet (ficha), image names and variants.
 */
public class Catalogo {

    private String codigo;
    private String codigo_catalogo;
    private String descripcion;
    private String detalle;
    private String ficha;
    private String[] imagenes;
    private String titulo;
    private List<Variante> variantes;

    public String getCodigo() {
        return codigo;
    }

    public String getCodigo_catalogo() {
        return codigo_catalogo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getFicha() {
        return ficha;
    }

    /**
     * The array itself is returned, not a copy, and the same holds for the list from getVariantes,
     * so changing an entry through the result changes this object.
     */
    public String[] getImagenes() {
        return imagenes;
    }

    public String getTitulo() {
        return titulo;
    }

    public List<Variante> getVariantes() {
        return variantes;
    }
}
