package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.CuitDetonado;

/**
 * Blocked-CUIT lookup: the matching record, or null when the CUIT is not listed.
 */
public class CuitDetonadoResponse {

    private CuitDetonado cuit_detonado;
    private String error;

    public CuitDetonado getCuit_detonado() {
        return cuit_detonado;
    }

    public String getError() {
        return error;
    }
}
