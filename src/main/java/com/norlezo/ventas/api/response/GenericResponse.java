package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;

/**
 * Reads only the api block that every back end answer carries.
 */
public class GenericResponse {

    private Api api;

    public Api getApi() {
        return api;
    }
}
