/*
 * Carries a list of Catalogo entries together with an Api object and an error string, and only
 * stores and returns these references through its getters and setters.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Catalogo;

import java.util.List;

public class CatalogoResponse {

    private List<Catalogo> catalogo;
    private Api api;
    /**
     * Null until a setter assigns it; the class never fills it itself.
     */
    private String error;

    public List<Catalogo> getCatalogo() {
        return catalogo;
    }

    public void setCatalogo(List<Catalogo> catalogo) {
        this.catalogo = catalogo;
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
