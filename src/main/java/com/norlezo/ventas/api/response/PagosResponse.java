package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Pago;

import java.util.List;

/**
 * Page of payments; the api block carries the record total.
 */
public class PagosResponse {

    private List<Pago> pagos;
    private Api api;
    private String error;

    public List<Pago> getPagos() {
        return pagos;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
