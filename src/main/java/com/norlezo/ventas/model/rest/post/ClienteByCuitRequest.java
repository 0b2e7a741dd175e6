/*
 * Looks up a client by CUIT: getParams sends the CUIT with the session fields, and success parses
 * the reply with Gson into a ClienteByCuitResponse for the listener. getJson returns null and
 * failed forwards errors unchanged, so the class adds no handling beyond mapping keys.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClienteByCuitRequest extends SMRequest {

    private User mUser;
    private String mCuit;
    private SMResponse<ClienteByCuitResponse> mListener;

    public ClienteByCuitRequest(User user, String cuit, SMResponse<ClienteByCuitResponse> listener){
        mUser = user;
        mCuit = cuit;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_BY_CUIT;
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
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The CUIT is put without a check, so an empty or null value is still sent under "cuit".
        data.put("cuit", mCuit);
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // An empty body gives null here, passed to onSuccess unchanged.
        ClienteByCuitResponse fromJson = gson.fromJson(response, ClienteByCuitResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
