/*
 * Lazily created singleton that asks the REST layer for a client's pending deliveries and hands
 * the outcome to the caller. onEntregasPendientes builds the request through
 * SMRestServices.createEntregasPendientesRequest, wraps the caller's SMResponse in a pass-through
 * listener, and passes that request to SMRestServices.newCall.
 */
package com.norlezo.ventas.model.controller;

import com.norlezo.ventas.api.response.EntregasPendientesResponse;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class DeliveriesController {

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static DeliveriesController instance;

    /**
     * The method is synchronized so that two threads making the first call at the same time cannot
     * create two instances.
     */
    public static synchronized DeliveriesController getInstance() {
        if (instance == null)
            instance = new DeliveriesController();

        return instance;
    }

    public void onEntregasPendientes(User cliente, final SMResponse<EntregasPendientesResponse> listener) {
        // The wrapper forwards success data and failure exceptions with their codes unchanged, so
        // the caller sees exactly what the REST layer reported; listener is final so the anonymous
        // class can capture it.
        SMRestServices.newCall(SMRestServices.createEntregasPendientesRequest(cliente, new SMResponse<EntregasPendientesResponse>() {
            @Override
            public void onSuccess(EntregasPendientesResponse data, int code) {
                listener.onSuccess(data, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }
        }), 2);
    }
}
