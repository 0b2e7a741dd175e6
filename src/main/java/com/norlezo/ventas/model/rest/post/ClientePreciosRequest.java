/*
 * Posts a CUIT and a solo_semaforo flag, with the shared session fields, to the client-prices
 * endpoint and parses the reply into a ClientePreciosResponse. The constructor only stores its
 * arguments, and getParams reads them when called. success hands the parsed object to onSuccess,
 * and failed passes the IOException to onFailure, both with the caller's id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientePreciosRequest extends SMRequest {

    private User mUser;

    private String mCuit;

    private String mOnlySemaphore;

    private SMResponse<ClientePreciosResponse> mListener;

    public ClientePreciosRequest(User user, String cuit, String onlySemaphore, SMResponse<ClientePreciosResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mOnlySemaphore = onlySemaphore;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_CLIENTE_PRECIOS;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        map.put("cuit", mCuit);
        // The flag is sent exactly as the caller gave it. No value is chosen or validated here,
        // and a null becomes a null map value.
        map.put("solo_semaforo", mOnlySemaphore);

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        ClientePreciosResponse clientePreciosResponse = gson.fromJson(response, ClientePreciosResponse.class);
        mListener.onSuccess(clientePreciosResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
