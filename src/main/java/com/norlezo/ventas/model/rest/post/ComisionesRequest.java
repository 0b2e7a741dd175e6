/*
 * Requests commission data using only the shared session fields: the user's login, the fixed
 * system name "ventas", and the hash and database read from stored preferences. Gson parses the
 * reply into a ComisionesResponse for onSuccess, and an IOException goes to onFailure. Both carry
 * the caller's id unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ComisionesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ComisionesRequest extends SMRequest {

    private User mUser;

    private SMResponse<ComisionesResponse> mListener;

    public ComisionesRequest(User user, SMResponse<ComisionesResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_COMISIONES;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        // Preferences are read when getParams runs, not at construction, so a hash stored after
        // the request was created is still picked up.
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        ComisionesResponse comisionesResponse = gson.fromJson(response, ComisionesResponse.class);
        mListener.onSuccess(comisionesResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
