package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.PagoPendiente;

import java.util.List;

/**
 * Clients with pending payments and the summary of all of them, plus an error text.
 */
public class PagosPendientesResponse {

    private List<PagoPendiente> pagos_pendientes;
    private PagoPendiente resumen_pagos_pendientes;
    private String error;

    public List<PagoPendiente> getPagos_pendientes() {
        return pagos_pendientes;
    }

    public PagoPendiente getResumen_pagos_pendientes() {
        return resumen_pagos_pendientes;
    }

    public String getError() {
        return error;
    }
}
