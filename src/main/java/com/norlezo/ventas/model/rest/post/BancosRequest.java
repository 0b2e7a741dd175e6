/*
 * Form POST to Service.WS_BANCOS whose JSON reply is parsed into BancosResponse and handed to the
 * listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BancosRequest extends SMRequest
{
    private SMResponse<BancosResponse> mListener;

    /**
     * Supplies usuario. It must be non-null when params are built, since getParams reads
     * mUser.usuario directly.
     */
    private User mUser;

    public BancosRequest(User user, SMResponse<BancosResponse> listener)
    {
        super();

        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_BANCOS;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // hash and database are read from stored preferences when the request is first built. If
        // getPreferences returns null for either, OkHttpRequestBuilder leaves that field out of
        // the form.
        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected void success(String response, int code)
    {
        Gson gson = new Gson();
        // Parsing runs inside the OkHttp callback, so a malformed body makes Gson throw before the
        // listener is reached.
        BancosResponse bancosResponse = gson.fromJson(response, BancosResponse.class);

        mListener.onSuccess(bancosResponse, code);
    }

    @Override
    protected void failed(IOException exception, int code)
    {
        mListener.onFailure(exception, code);
    }

    @Override
    protected String getJson()
    {
        // No JSON body; the data travels as form params.
        return null;
    }
}
