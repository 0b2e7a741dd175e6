/*
 * Calls WS_RECIBO_PROXIMO with only the common user, sistema, hash and database parameters and no
 * request-specific field. It then parses the JSON reply into a ReciboProximoResponse for the
 * listener, and failures are forwarded with their code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ReciboProximoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReciboProximoRequest extends SMRequest {

    private User mUser;
    private SMResponse<ReciboProximoResponse> mListener;

    public ReciboProximoRequest(User user, SMResponse<ReciboProximoResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_PROXIMO;
    }

    @Override
    protected Map<String, String> getParams() {
        // Nothing beyond the shared entries is added, so the user name and the stored preferences
        // are the only inputs sent.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // Gson fills ReciboProximoResponse from the body; malformed JSON throws before onSuccess
        // runs.
        ReciboProximoResponse response = gson.fromJson(body, ReciboProximoResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        // The exception and code are passed to the listener unchanged.
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
