/*
 * Requests the pending deliveries for the given user and parses the reply into
 * EntregasPendientesResponse for the callback. Only the user name, the fixed system name and the
 * stored hash and database values are sent.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.EntregasPendientesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EntregasPendientesRequest extends SMRequest {

    private User mUser;
    private SMResponse<EntregasPendientesResponse> mListener;

    public EntregasPendientesRequest(User user, SMResponse<EntregasPendientesResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_ENTREGAS_PENDIENTES;
    }

    @Override
    protected Map<String, String> getParams() {
        // There are no paging or filter fields, so the map always holds exactly these four keys;
        // hash and database are re-read from preferences on every call.
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // The requestId received here is passed back unchanged, so the listener can match this
        // reply to the call that produced it.
        EntregasPendientesResponse response = new Gson().fromJson(data, EntregasPendientesResponse.class);
        mListener.onSuccess(response, requestId);
    }

    @Override
    protected void failed(IOException e, int requestId) {
        mListener.onFailure(e, requestId);
    }

    @Override
    protected String getJson() {
        return null;
    }

}
