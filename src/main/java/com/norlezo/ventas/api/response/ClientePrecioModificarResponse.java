/*
 * Carries the outcome of changing a ClientePrecio. It holds an int precio_modificado, an
 * operacion_descripcion string, the resulting ClientePrecio, an error string and an Api object.
 * Every accessor only stores or returns the reference.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.ClientePrecio;

public class ClientePrecioModificarResponse {

    /**
     * Defaults to 0 when absent, as any int field does, so 0 also appears when nothing was set.
     */
    private int precio_modificado;

    public int getPrecio_modificado() {
        return precio_modificado;
    }

    public void setPrecio_modificado(int precio_modificado) {
        this.precio_modificado = precio_modificado;
    }

    private String operacion_descripcion;

    public String getOperacion_descripcion() {
        return operacion_descripcion;
    }

    public void setOperacion_descripcion(String operacion_descripcion) {
        this.operacion_descripcion = operacion_descripcion;
    }

    private ClientePrecio precio;

    public ClientePrecio getPrecio() {
        return precio;
    }

    public void setPrecio(ClientePrecio precio) {
        this.precio = precio;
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
