/*
 * Requests data for the current user. getParams sends only the shared session fields: usuario,
 * sistema fixed to ventas, and hash and database from stored preferences. success parses the JSON
 * reply with Gson into a UsuarioResponse for the listener, and failed forwards the IOException and
 * code to it.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.UsuarioResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UsuarioRequest extends SMRequest {

    private User mUser;
    private SMResponse<UsuarioResponse> mListener;

    public UsuarioRequest(User user, SMResponse<UsuarioResponse> listener)
    {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_USUARIO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // mUser must be non-null when getParams runs, as its usuario field is read directly; no
        // password is sent here.
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected void success(String json, int code) {
        UsuarioResponse result = new Gson().fromJson(json, UsuarioResponse.class);
        mListener.onSuccess(result, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
