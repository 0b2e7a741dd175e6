/*
 * Holds the result of creating a client: an int registration flag, a description, the new Cliente
 * and an error text. It mirrors ModificarClienteResponse field for field, except for the flag's
 * name.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cliente;

public class NuevoClienteResponse {


    /**
     * This is a primitive int, so it defaults to 0 and can never be null.
     */
    private int cliente_registrado;

    private String cliente_descripcion;
    private Cliente cliente;


    private String error;

    public int getCliente_registrado() {
        return cliente_registrado;
    }

    public void setCliente_registrado(int cliente_registrado) {
        this.cliente_registrado = cliente_registrado;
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

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }
}
