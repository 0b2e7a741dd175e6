/*
 * Loads one receipt's details from WS_RECIBO by its number. The request adds numero to the common
 * user, sistema, hash and database parameters. It parses the JSON reply into a
 * ReciboDetalleResponse that is passed to the listener, and failures are forwarded with their
 * code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ReciboDetalleResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa el request de recibo detalle
 */

public class ReciboDetalleRequest extends SMRequest {

    private User mUser;
    /**
     * Sent as given under "numero", with no check for null or format in this class.
     */
    private String mNumero;
    private SMResponse<ReciboDetalleResponse> mListener;

    public ReciboDetalleRequest(User user, String numero, SMResponse<ReciboDetalleResponse> listener) {
        mUser = user;
        mNumero = numero;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("numero", mNumero);

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // Gson fills ReciboDetalleResponse from the body; malformed JSON throws instead of
        // reaching the listener.
        ReciboDetalleResponse response = gson.fromJson(body, ReciboDetalleResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        // The exception and status code reach the listener unchanged.
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
