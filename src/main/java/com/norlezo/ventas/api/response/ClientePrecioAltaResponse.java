/*
 * Holds the answer to adding a ClientePrecio. It carries an int precio_alta, an alta_descripcion
 * string, the ClientePrecio itself, and the Api and error pair, all exposed by plain accessors
 * with no checks.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.ClientePrecio;

public class ClientePrecioAltaResponse {

    /**
     * Primitive int, so it reads 0 if the response never sets it.
     */
    private int precio_alta;
    private String alta_descripcion;
    private ClientePrecio precio;

    public int getPrecio_alta() {
        return precio_alta;
    }

    public void setPrecio_alta(int precio_alta) {
        this.precio_alta = precio_alta;
    }

    public String getAlta_descripcion() {
        return alta_descripcion;
    }

    public void setAlta_descripcion(String alta_descripcion) {
        this.alta_descripcion = alta_descripcion;
    }

    public ClientePrecio getPrecio() {
        return precio;
    }

    public void setPrecio(ClientePrecio precio) {
        this.precio = precio;
    }

    private Api api;
    private String error;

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
