/*
 * Requests Service.WS_CAJAS with only the session fields and hands the parsed CajasResponse to the
 * listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CajasRequest extends SMRequest
{
    private SMResponse<CajasResponse> mListener;

    /**
     * Supplies usuario. It must be non-null when params are built, since getParams reads
     * mUser.usuario directly.
     */
    private User mUser;

    public CajasRequest(User user, SMResponse<CajasResponse> listener)
    {
        super();

        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_CAJAS;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // hash and database are read from stored preferences at build time. If either returns
        // null, OkHttpRequestBuilder leaves it out of the form.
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
        // A malformed body makes Gson throw inside the OkHttp callback, before the listener is
        // reached.
        CajasResponse cajasResponse = gson.fromJson(response, CajasResponse.class);

        mListener.onSuccess(cajasResponse, code);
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
