package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.ClienteMovimiento;

import java.util.List;

/**
 * Account movements of one client. It has no error field.
 */
public class ClienteMovimientosResponse {

    private List<ClienteMovimiento> cliente_movimientos;

    public List<ClienteMovimiento> getCliente_movimientos() {
        return cliente_movimientos;
    }
}
