/*
 * Sends a client code to the client-login endpoint and passes the Gson-parsed ClienteLoginResponse
 * to the listener. The request is built only from getParams, since getJson returns null, and
 * errors reach the listener through failed with their code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClienteLoginResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClienteLoginRequest extends SMRequest {

    private User mUser;
    private String mCuit;
    private SMResponse<ClienteLoginResponse> mListener;

    /**
     * The codigo argument is stored in mCuit, so the value goes out under the "cuit" key.
     */
    public ClienteLoginRequest(User user, String codigo, SMResponse<ClienteLoginResponse> listener){
        mUser = user;
        mCuit = codigo;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_LOGIN;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        data.put("usuario", mUser.usuario);
        data.put("sistema", "ventas");
        // The hash comes from stored preferences rather than from the User, and the user's
        // password is not part of this request.
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));
        data.put("cuit", mCuit);
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // Empty bodies parse to null and are passed on as null.
        ClienteLoginResponse fromJson = gson.fromJson(response, ClienteLoginResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
