/*
 * Holds the result of changing a Compra. It carries an int compra_modificada, a compra_descripcion
 * string, a pdf_filename string, the Compra object, and the error and Api pair, each returned as
 * stored.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Compra;

public class CompraModificarResponse {

    /**
     * Primitive int, so it reads 0 when the response leaves it unset.
     */
    private int compra_modificada;

    public int getCompra_modificada() {
        return compra_modificada;
    }

    public void setCompra_modificada(int compra_modificada) {
        this.compra_modificada = compra_modificada;
    }

    private String compra_descripcion;

    public String getCompra_descripcion() {
        return compra_descripcion;
    }

    public void setCompra_descripcion(String compra_descripcion) {
        this.compra_descripcion = compra_descripcion;
    }

    private String pdf_filename;

    public String getPdf_filename() {
        return pdf_filename;
    }

    /**
     * getCompra returns this same reference, so changes made through it are visible to every
     * holder of this response.
     */
    private Compra compra;

    public Compra getCompra() {
        return compra;
    }

    public void setCompra(Compra compra) {
        this.compra = compra;
    }

    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
    private Api api;

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
