package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cliente;

import java.util.List;

/**
 * Client list, plus an error text. The list can be cleared through its setter.
 */
public class ClientesResponse {

    private List<Cliente> clientes;
    private String error;

    public List<Cliente> getClientes() {
        return clientes;
    }

    public void setClientes(List<Cliente> clientes) {
        this.clientes = clientes;
    }

    public String getError() {
        return error;
    }
}
