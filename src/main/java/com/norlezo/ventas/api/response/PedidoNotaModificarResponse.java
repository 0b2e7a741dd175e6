/*
 * Holds the result of modifying a note, with the same shape as the delete response: a modified
 * flag and a description as Strings, the Nota entity, an Api object and an error text.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Nota;

public class PedidoNotaModificarResponse {

    private String nota_modificada;
    private String nota_descripcion;
    /**
     * The setter stores and the getter returns the same reference, so changes made through the
     * returned object are visible to every holder of this response.
     */
    private Nota nota;

    private Api api;
    private String error;

    public Nota getNota() {
        return nota;
    }

    public void setNota(Nota nota) {
        this.nota = nota;
    }

    public String getNota_modificada() {
        return nota_modificada;
    }

    public void setNota_modificada(String nota_modificada) {
        this.nota_modificada = nota_modificada;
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
