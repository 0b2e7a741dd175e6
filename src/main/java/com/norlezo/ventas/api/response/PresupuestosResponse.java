/*
 * Read-only holder of a budget list, its api block and an error text; nothing in the class assigns
 * them, so each starts null.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Presupuesto;

import java.util.List;

/**
 * Page of budgets; the api block carries the record total.
 */
public class PresupuestosResponse {

    private List<Presupuesto> presupuestos;
    private Api api;
    private String error;

    public List<Presupuesto> getPresupuestos() {
        return presupuestos;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
