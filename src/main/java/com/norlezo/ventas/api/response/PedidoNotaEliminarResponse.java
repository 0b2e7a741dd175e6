/*
 * Holds the result of deleting a note: a deleted flag and a description as Strings, the Nota
 * entity, an Api object and an error text, each with plain accessors.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Nota;

public class PedidoNotaEliminarResponse {

    /**
     * This is a String rather than an int, so null means never set, and any check against a value
     * must compare text.
     */
    private String nota_eliminada;
    private String nota_descripcion;
    private Nota nota;

    private Api api;
    private String error;

    public Nota getNota() {
        return nota;
    }

    public void setNota(Nota nota) {
        this.nota = nota;
    }

    public String getNota_eliminada() {
        return nota_eliminada;
    }

    public void setNota_eliminada(String nota_eliminada) {
        this.nota_eliminada = nota_eliminada;
    }

    public String getNota_descripcion() {
        return nota_descripcion;
    }

    public void setNota_descripcion(String nota_descripcion) {
        this.nota_descripcion = nota_descripcion;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
