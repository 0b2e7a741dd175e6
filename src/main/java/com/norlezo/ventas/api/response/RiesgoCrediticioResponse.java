package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.RiesgoCrediticio;

import java.util.List;

/**
 * Credit risk of the clients, plus an error text.
 */
public class RiesgoCrediticioResponse {

    private List<RiesgoCrediticio> clientes;
    private String error;

    public List<RiesgoCrediticio> getClientes() {
        return clientes;
    }

    public String getError() {
        return error;
    }
}
