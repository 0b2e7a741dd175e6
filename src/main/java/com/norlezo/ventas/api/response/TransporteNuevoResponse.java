package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Transportista;

/**
 * Result of adding a carrier to a client, with its description.
 */
public class TransporteNuevoResponse {

    private Transportista transporte;
    private String transporte_descripcion;

    public Transportista getTransporte() {
        return transporte;
    }

    public String getTransporte_descripcion() {
        return transporte_descripcion;
    }
}
