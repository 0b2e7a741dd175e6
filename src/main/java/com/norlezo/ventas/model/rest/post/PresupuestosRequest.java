/*
 * Fetches the budget list from WS_PRESUPUESTOS using only the four shared base fields: the user's
 * usuario, sistema fixed to "ventas", and the stored "KEY_HASH" and "database" preferences. It
 * targets the same path and response type as PresupuestoFilterRequest. That request differs only
 * by adding the non-empty filter fields.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PresupuestosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestosRequest extends SMRequest {

    private User mUser;
    private SMResponse<PresupuestosResponse> mListener;

    public PresupuestosRequest(User user, SMResponse<PresupuestosResponse> listener){
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        // Gson returns null for a null or empty body, and that null is passed on to onSuccess as
        // the response.
        PresupuestosResponse response = new Gson().fromJson(json, PresupuestosResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
