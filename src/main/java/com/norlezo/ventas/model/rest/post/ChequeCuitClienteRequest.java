/*
 * Sends a CUIT to the cheque-by-client endpoint and returns the parsed ChequeCuitClienteResponse
 * to the listener. getParams is the only source of request data since getJson returns null;
 * success parses with Gson and failed forwards the exception and code unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ChequeCuitClienteResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChequeCuitClienteRequest extends SMRequest {

    private User mUser;
    private String mCuit;
    private SMResponse<ChequeCuitClienteResponse> mListener;

    public ChequeCuitClienteRequest(User user, String cuit, SMResponse<ChequeCuitClienteResponse> listener){
        mUser = user;
        mCuit = cuit;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUE_CUIT_CLIENTE;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        // Unlike most requests in this package, the user's password is sent alongside the session
        // hash.
        data.put("usuario", mUser.usuario);
        data.put("password", mUser.password);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The CUIT is put without an emptiness check, so whatever was passed, including null,
        // becomes the "cuit" value.
        data.put("cuit", mCuit);
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // No null substitution happens: an empty body parses to null and reaches onSuccess as
        // null.
        ChequeCuitClienteResponse fromJson = gson.fromJson(response, ChequeCuitClienteResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
