/*
 * Checks one CUIT against Service.WS_CUIT_DETONADO. It sends the four base keys plus the given
 * CUIT under cuit. The reply is parsed with Gson into a CuitDetonadoResponse for the listener, and
 * I/O failures go to onFailure with their code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CuitDetonadoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CuitDetonadoRequest extends SMRequest {

    private User mUser;
    private SMResponse<CuitDetonadoResponse> mListener;
    private String mCuit;

    @Override
    protected String getPath() {
        return Service.WS_CUIT_DETONADO;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<String, String>();

        // mUser must be non-null, because usuario is read directly.
        map.put("usuario" , mUser.usuario);
        map.put("sistema" , "ventas");
        map.put("hash" , StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database" , StorageHelper.getInstance().getPreferences("database"));
        // The CUIT is put without an empty check, so a null or empty value is sent as received.
        map.put("cuit" , mCuit);




        return map;
    }

    public CuitDetonadoRequest(User user, String cuit, SMResponse<CuitDetonadoResponse> listener) {
        this.mUser = user;
        this.mCuit = cuit;
        this.mListener= listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {

        // An empty body yields null from Gson, so onSuccess can receive null; malformed JSON
        // throws JsonSyntaxException instead.
        CuitDetonadoResponse cuitDetonadoResponse = new Gson().fromJson(response , CuitDetonadoResponse.class);

        mListener.onSuccess(cuitDetonadoResponse , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        // On failure, the exception and code are forwarded without building a response.
        mListener.onFailure( ioe,code);
    }



}
