/*
 * Carries a list of Importacion entries together with an Api object and an error string. The
 * setters store the given references without copying, and the list reads null until set.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Importacion;

import java.util.List;

public class ImportacionesResponse {

    private String error;
    private List<Importacion> importaciones;


    private Api api;

    public List<Importacion> getImportaciones() {
        return importaciones;
    }

    public void setImportaciones(List<Importacion> importaciones) {
        this.importaciones = importaciones;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
