package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Movimiento;

import java.util.List;

/**
 * Movements of one caja; the api block carries the record total.
 */
public class CajaMovimientosResponse {

    private List<Movimiento> movimientos;
    private Api api;
    private String error;

    public List<Movimiento> getMovimientos() {
        return movimientos;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
