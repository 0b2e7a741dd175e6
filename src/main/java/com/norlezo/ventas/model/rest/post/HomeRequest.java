/*
 * Fetches the data for the home endpoint using only the standard session fields. The reply is
 * parsed into HomeResponse and handed to the listener, while IOExceptions go to onFailure
 * unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.HomeResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HomeRequest extends SMRequest {

    private User mUser;
    private SMResponse<HomeResponse> mListener;

    public HomeRequest(User user, SMResponse<HomeResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_HOME;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map always holds exactly these four keys. hash and database come from StorageHelper
        // preferences at call time.
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // The reply is parsed with a new Gson instance per call, and malformed JSON throws here
        // rather than reaching the listener.
        HomeResponse response = new Gson().fromJson(data, HomeResponse.class);
        mListener.onSuccess(response, requestId);
    }

    @Override
    protected void failed(IOException e, int requestId) {
        mListener.onFailure(e, requestId);
    }

    @Override
    protected String getJson() {
        return null;
    }

}
