/*
 * Read-only holder of a budget-line removal result; nothing here assigns the fields.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Presupuesto;

/**
 * Result of removing a budget line, with the updated budget.
 */
public class PresupuestoProductoEliminarResponse {

    /**
     * The removal outcome is kept as text, not as an int or boolean.
     */
    private String presupuesto_producto_eliminado;
    private Presupuesto presupuesto;
    private String error;

    public String getPresupuesto_producto_eliminado() {
        return presupuesto_producto_eliminado;
    }

    public Presupuesto getPresupuesto() {
        return presupuesto;
    }

    public String getError() {
        return error;
    }
}
