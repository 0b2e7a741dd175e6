/*
 * Requests the whole remitos list with no filtering. getParams sends only the user name, the fixed
 * system name "ventas" and the stored hash and database preferences. success parses the reply into
 * RemitosResponse for the listener, and failed forwards the IOException.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RemitosAllRequest extends SMRequest
{
    private User mUser;
    private SMResponse<RemitosResponse> mListener;

    public RemitosAllRequest(User user, SMResponse<RemitosResponse> listener)
    {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_REMITOS_ALL;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        // mUser must be non-null when getParams runs. The hash and database values are read from
        // the stored preferences at that moment, not at construction.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int id) {
        RemitosResponse response = new Gson().fromJson(json, RemitosResponse.class);
        mListener.onSuccess(response, id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex,id);
    }
}
