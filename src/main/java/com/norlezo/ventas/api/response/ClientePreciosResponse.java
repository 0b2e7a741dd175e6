package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientePrecio;

import java.util.List;

/**
 * A client together with its special prices, plus an error text.
 */
public class ClientePreciosResponse {

    private Cliente cliente;
    private List<ClientePrecio> cliente_precios;
    private String error;

    public Cliente getCliente() {
        return cliente;
    }

    public List<ClientePrecio> getCliente_precios() {
        return cliente_precios;
    }

    public String getError() {
        return error;
    }
}
