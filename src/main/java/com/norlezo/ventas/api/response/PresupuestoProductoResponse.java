package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.Producto;

/**
 * Result of adding or editing a budget line: the budget and the line.
 */
public class PresupuestoProductoResponse {

    private Presupuesto presupuesto;
    private Producto presupuesto_producto;
    private String error;

    public Presupuesto getPresupuesto() {
        return presupuesto;
    }

    public Producto getPresupuesto_producto() {
        return presupuesto_producto;
    }

    public String getError() {
        return error;
    }
}
