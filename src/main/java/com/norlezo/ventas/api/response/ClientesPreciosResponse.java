package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.ClientesPrecios;

import java.util.List;

/**
 * Clients that have special prices, plus an error text.
 */
public class ClientesPreciosResponse {

    private List<ClientesPrecios> clientes;
    private String error;

    public List<ClientesPrecios> getClientes() {
        return clientes;
    }

    public String getError() {
        return error;
    }
}
