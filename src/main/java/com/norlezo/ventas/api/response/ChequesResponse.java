package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cheque;

import java.util.List;

/**
 * Page of cheques; the api block carries the record total.
 */
public class ChequesResponse {

    private List<Cheque> cheques;
    private Api api;
    private String error;

    public List<Cheque> getCheques() {
        return cheques;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
