/*
 * Holds the outcome of modifying a client: an int flag, a description, the Cliente entity and an
 * error string, with plain accessors. Unlike several sibling responses, it has no Api field.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cliente;

public class ModificarClienteResponse {

    /**
     * This is a primitive int, so it reads 0 when never set and can never be null.
     */
    private int cliente_modificado;

    private String cliente_descripcion;
    private Cliente cliente;


    private String error;

    public int getCliente_modificado() {
        return cliente_modificado;
    }

    public void setCliente_modificado(int cliente_modificado) {
        this.cliente_modificado = cliente_modificado;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCliente_descripcion() {
        return cliente_descripcion;
    }

    public void setCliente_descripcion(String cliente_descripcion) {
        this.cliente_descripcion = cliente_descripcion;
    }

}
