/*
 * Holds a response with a list of CajaPermiso entries and an error string. Each value is reached
 * through a plain getter and setter pair that stores or returns the reference unchanged.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.CajaPermiso;

import java.util.List;

public class CajaPermisosResponse {

    private List<CajaPermiso> cajas_permisos;
    private String error;

    public List<CajaPermiso> getCajas_permisos() {
        return cajas_permisos;
    }

    public void setCajas_permisos(List<CajaPermiso> cajas_permisos) {
        this.cajas_permisos = cajas_permisos;
    }

    private Api api;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
