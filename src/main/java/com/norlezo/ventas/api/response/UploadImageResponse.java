/*
 * Holds a Cheque, an Api object and an array of error strings, each reached through a plain getter
 * and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cheque;

public class UploadImageResponse {

    private Cheque cheque;
    private Api api;
    /**
     * The C-style declaration String error[] is the same type as String[], which is what the
     * accessors use.
     */
    private String error[];

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String[] getError() {
        return error;
    }

    public void setError(String[] error) {
        this.error = error;
    }
}
