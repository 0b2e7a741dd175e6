/*
 * Requests Service.WS_CAJA_PERMISOS with only the session fields and hands the parsed
 * CajaPermisosResponse to the listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CajaPermisosRequest extends SMRequest
{
    private SMResponse<CajaPermisosResponse> mListener;

    /**
     * Supplies usuario. It must be non-null when params are built, since getParams reads
     * mUser.usuario directly.
     */
    private User mUser;

    public CajaPermisosRequest(User user, SMResponse<CajaPermisosResponse> listener)
    {
        super();

        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_CAJA_PERMISOS;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // Session fields: a fixed sistema, plus hash and database from stored preferences. The
        // preferences are read only when the request is first built, since SMRequest caches the
        // result.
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
        CajaPermisosResponse cajaPermisosResponse = gson.fromJson(response, CajaPermisosResponse.class);

        mListener.onSuccess(cajaPermisosResponse, code);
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
