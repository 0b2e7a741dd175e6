/*
 * Builds the form parameters for the WS_IMPORTACIONES endpoint from the user's name and two stored
 * preferences, and turns the reply into an ImportacionesResponse. getPath and getParams describe
 * the call; success parses the reply text with Gson and hands the object to the listener, while
 * failed passes the IOException through unchanged, and both forward the serviceId they receive.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ImportacionesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImportacionesRequest extends SMRequest{
    private User mUser;
    private SMResponse<ImportacionesResponse> mListener;

    public ImportacionesRequest(User user,SMResponse<ImportacionesResponse> listener)
    {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_IMPORTACIONES;
    }

    @Override
    protected Map<String, String> getParams() {

        // mUser must be non-null, since usuario is read without a check; the hash and database
        // values are read from storage each time this runs, so they reflect whatever is stored at
        // that moment.
        Map<String, String> params = new HashMap<>();
        params.put("usuario",mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash",StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json,int serviceId) {
        ImportacionesResponse importaciones_response = new Gson().fromJson(json, ImportacionesResponse.class);
        mListener.onSuccess(importaciones_response,serviceId);
    }

    @Override
    protected void failed(IOException error,int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
