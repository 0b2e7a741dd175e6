/*
 * Holds one row of the price list as sixteen strings read through getters. The class is not
 * Parcelable and declares no constructor or setter.
 */
package com.norlezo.ventas.model.entity;

/**
 * Row of the price list: one product with its prices by list and currency, as text.
 */
public class Precios {

    private String categoria;
    private String codigo_unico;
    /**
     * Each price has its own field per list and currency, ars or usd, with c3 variants for
     * convenio and mayorista. A caller picks the getter that matches the chosen list and currency,
     * since the class has no lookup by key.
     */
    private String precio_convenio_ars;
    private String precio_convenio_c3_ars;
    private String precio_convenio_c3_usd;
    private String precio_convenio_usd;
    private String precio_lista_ars;
    private String precio_lista_usd;
    private String precio_mayorista_ars;
    private String precio_mayorista_c3_ars;
    private String precio_mayorista_c3_usd;
    private String precio_mayorista_usd;
    /**
     * precio_minimo_telas is the only price field without a currency suffix.
     */
    private String precio_minimo_telas;
    private String precio_minorista_ars;
    private String precio_minorista_usd;
    private String titulo;

    public String getCategoria() {
        return categoria;
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    /**
     * Prices are returned as stored text, so the caller must handle an empty or non-numeric price
     * when parsing.
     */
    public String getPrecio_convenio_ars() {
        return precio_convenio_ars;
    }

    public String getPrecio_convenio_c3_ars() {
        return precio_convenio_c3_ars;
    }

    public String getPrecio_convenio_c3_usd() {
        return precio_convenio_c3_usd;
    }

    public String getPrecio_convenio_usd() {
        return precio_convenio_usd;
    }

    public String getPrecio_lista_ars() {
        return precio_lista_ars;
    }

    public String getPrecio_lista_usd() {
        return precio_lista_usd;
    }

    public String getPrecio_mayorista_ars() {
        return precio_mayorista_ars;
    }

    public String getPrecio_mayorista_c3_ars() {
        return precio_mayorista_c3_ars;
    }

    public String getPrecio_mayorista_c3_usd() {
        return precio_mayorista_c3_usd;
    }

    public String getPrecio_mayorista_usd() {
        return precio_mayorista_usd;
    }

    public String getPrecio_minimo_telas() {
        return precio_minimo_telas;
    }

    public String getPrecio_minorista_ars() {
        return precio_minorista_ars;
    }

    public String getPrecio_minorista_usd() {
        return precio_minorista_usd;
    }

    public String getTitulo() {
        return titulo;
    }
}
