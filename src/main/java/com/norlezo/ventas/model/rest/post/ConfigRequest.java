/*
 * Fetches configuration from Service.WS_CONFIG for a user. It sends only the four base keys:
 * usuario, a fixed sistema "ventas", and the stored hash and database. The listener then receives
 * either the Gson-parsed ConfigResponse or the IOException.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConfigRequest extends SMRequest {

    private User mUser;
    private SMResponse<ConfigResponse> mListener;

    public ConfigRequest(User user, SMResponse<ConfigResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CONFIG;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is built anew on each call, so hash and database are read at request time; mUser
        // must not be null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        return map;

    }

    @Override
    protected void success(String response, int code) {
        // An empty body yields null from Gson, and that null is passed to onSuccess unchanged.
        ConfigResponse configResponse = new Gson().fromJson(response, ConfigResponse.class);
        mListener.onSuccess(configResponse, code);
    }

    @Override
    protected void failed(IOException ioe, int code) {
        mListener.onFailure(ioe, code);
    }



}
