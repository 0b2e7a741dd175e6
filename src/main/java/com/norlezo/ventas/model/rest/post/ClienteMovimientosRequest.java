/*
 * Asks the client-movements service for one client's movements, optionally in a given order, and
 * passes the parsed reply to a listener. getParams builds the common user, system, hash and
 * database fields plus the cuit. success or failed forward the result or the IOException to the
 * listener with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClienteMovimientosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request con el listado de cliente/movimientos.
 *
 */

public class ClienteMovimientosRequest  extends SMRequest {

    private SMResponse<ClienteMovimientosResponse> mListener;
    private User mUser;
    private String mCuit;
    private String mOrder;


    public ClienteMovimientosRequest(User user, String cuit,String orden, SMResponse<ClienteMovimientosResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCuit = cuit;
        this.mOrder = orden;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_MOVIMIENTOS;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("cuit", mCuit);
        // orden is left out entirely when StringHelper.isEmpty reports mOrder as empty, so the map
        // then holds just the five fields above. Otherwise orden is sent as given.
        if(!StringHelper.isEmpty(mOrder)) {
            params.put("orden", mOrder);
        }

        return params;
    }

    @Override
    protected void success(String response, int id) {
        // The whole response body is parsed into ClienteMovimientosResponse before the listener is
        // notified. A parse exception stops onSuccess from running.
        ClienteMovimientosResponse resp = new Gson().fromJson(response, ClienteMovimientosResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
