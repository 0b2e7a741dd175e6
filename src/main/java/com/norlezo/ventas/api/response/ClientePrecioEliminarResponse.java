/*
 * Carries the outcome of removing a ClientePrecio. It holds an int precio_eliminado, an
 * operacion_descripcion string, the affected ClientePrecio, an error string and an Api object. Its
 * shape matches ClientePrecioModificarResponse apart from the name of the int field.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.ClientePrecio;

public class ClientePrecioEliminarResponse {

    /**
     * Defaults to 0 when absent, as any int field does, so 0 also appears when nothing was set.
     */
    private int precio_eliminado;

    public int getPrecio_eliminado() {
        return precio_eliminado;
    }

    public void setPrecio_eliminado(int precio_eliminado) {
        this.precio_eliminado = precio_eliminado;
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
