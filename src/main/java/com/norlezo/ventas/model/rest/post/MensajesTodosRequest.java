/*
 * Requests every message for a user, with no read filter, and parses the reply into a
 * MensajesResponse. getParams sends only the user name, the stored hash, the stored database name
 * and the fixed system name. success decodes the reply with Gson before calling onSuccess, and
 * failed hands the IOException to onFailure, each with the serviceId it receives.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajesTodosRequest extends SMRequest{
    private User mUser;
    private SMResponse<MensajesResponse> mListener;

    public MensajesTodosRequest(User user,SMResponse<MensajesResponse> listener)
    {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJES_TODOS;
    }

    @Override
    protected Map<String, String> getParams() {

        // A HashMap keeps no insertion order, so putting "sistema" last changes nothing. mUser
        // must be non-null, since usuario is read directly.
        Map<String, String> params = new HashMap<>();
        params.put("usuario",mUser.usuario);
        params.put("hash",StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("sistema","ventas");

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json,int serviceId) {

        MensajesResponse mensajes_response = new Gson().fromJson(json, MensajesResponse.class);
        mListener.onSuccess(mensajes_response,serviceId);
    }

    @Override
    protected void failed(IOException error,int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
