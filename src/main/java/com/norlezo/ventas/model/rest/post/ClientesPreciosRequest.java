/*
 * Posts to the clients-prices endpoint with the shared session fields and an optional seller
 * filter, then parses the reply into a ClientesPreciosResponse. The seller is resolved inside
 * getParams, which can overwrite mSeller. Once that happens, later calls reuse the resolved value
 * instead of the caller's original one. success and failed forward the parsed result or the
 * IOException to the listener with the caller's id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientesPreciosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientesPreciosRequest extends SMRequest {

    private User mUser;

    private String mSeller;

    private SMResponse<ClientesPreciosResponse> mListener;

    public ClientesPreciosRequest(User user, String seller, SMResponse<ClientesPreciosResponse> listener) {
        mUser = user;
        mSeller = seller;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_CLIENTES_PRECIOS;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // With no seller given and vendedor == 1, the user's own login becomes the filter, and
        // this assignment persists in the field. Example: seller null, usuario "u1" and vendedor 1
        // send vendedor=u1. With vendedor 0, no vendedor key is sent.
        if (StringHelper.isEmpty(mSeller)) {

            if (mUser.vendedor == 1) {
                mSeller = mUser.usuario;
            }
        }

        if (!StringHelper.isEmpty(mSeller) && mSeller.compareTo("TODOS") != 0) {
            map.put("vendedor", mSeller);
        }

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        ClientesPreciosResponse clientesPreciosResponse = gson.fromJson(response, ClientesPreciosResponse.class);
        mListener.onSuccess(clientesPreciosResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
