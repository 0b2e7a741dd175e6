/*
 * Sends one message id, fixed at construction, to the WS_MENSAJE_LEIDO endpoint along with the
 * user name, the stored hash and the stored database name, and parses the reply into a
 * MensajeLeidoResponse. getParams reads storage each time it runs; success decodes the reply with
 * Gson and calls onSuccess, and failed calls onFailure, both with the serviceId they are given.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.MensajeLeidoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajeLeidoRequest extends SMRequest{
    private User mUser;
    private SMResponse<MensajeLeidoResponse> mListener;
    private String mId;

    public MensajeLeidoRequest(User user, String id, SMResponse<MensajeLeidoResponse> listener)
    {
        this.mUser = user;
        this.mId = id;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJE_LEIDO;
    }

    @Override
    protected Map<String, String> getParams() {

        // mUser must be non-null; mId is put as given, so a null id becomes a key with a null
        // value, which HashMap allows.
        Map<String, String> params = new HashMap<>();
        params.put("usuario",mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash",StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("id", mId);

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int serviceId) {
        MensajeLeidoResponse mensajes_response = new Gson().fromJson(json, MensajeLeidoResponse.class);
        mListener.onSuccess(mensajes_response,serviceId);
    }

    @Override
    protected void failed(IOException error, int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
