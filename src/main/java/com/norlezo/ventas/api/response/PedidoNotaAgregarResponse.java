/*
 * Holds the result of adding a note to an order: an added flag, the order id and a description,
 * all as Strings, plus the Nota entity, an Api object and an error text.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Nota;

public class PedidoNotaAgregarResponse {

    private String nota_agregada;
    /**
     * Kept as a String; it is stored exactly as given and reads null until set.
     */
    private String pedido_id;
    private String nota_descripcion;

    /**
     * This is the note returned with the result, kept separate from nota_descripcion, which is
     * plain text.
     */
    private Nota nota;
    private Api api;
    private String error;

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public Nota getNota() {
        return nota;
    }

    public void setNota(Nota nota) {
        this.nota = nota;
    }

    public String getNota_agregada() {
        return nota_agregada;
    }

    public void setNota_agregada(String nota_agregada) {
        this.nota_agregada = nota_agregada;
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
