/*
 * Fetches the branches for one bank. The constructor stores the user, bank and listener, and
 * getParams sends the shared session fields plus banco. The reply is parsed with Gson into a
 * SucursalesResponse for the listener, while failed forwards the IOException and code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.SucursalesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SucursalesRequest extends SMRequest {

    private User mUser;
    private String mBanco;
    private SMResponse<SucursalesResponse> mListener;

    public SucursalesRequest(User user, String banco, SMResponse<SucursalesResponse> listener) {

        mUser = user;
        mBanco = banco;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SUCURSALES;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // The bank value is put as given, with no emptiness check, unlike the optional fields of
        // the filtered list requests.
        params.put("banco", mBanco);

        return params;
    }

    @Override
    protected void success(String json, int code) {

        // Parsing happens in success itself, so a body Gson cannot map throws its exception here
        // instead of reaching onFailure.
        SucursalesResponse result = new Gson().fromJson(json, SucursalesResponse.class);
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
