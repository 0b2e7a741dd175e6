/*
 * Fetches orders from the orders endpoint with paging and optional cuit and status filters, and
 * parses the reply as PedidosResponse. getParams first writes a default status of pending
 * delivery. A non-empty mEstado then replaces it, because HashMap.put on an existing key
 * overwrites the earlier value.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EntregasRequest extends SMRequest {

    private User mUser;
    private SMResponse<PedidosResponse> mListener;
    private String mCuit;
    private String mEstado;
    private String mStart;
    private String mCount;

    public EntregasRequest(User user, String cuit, String estado, String start, String count, SMResponse<PedidosResponse> listener) {
        this.mUser = user;
        this.mCuit = cuit;
        this.mEstado = estado;
        this.mStart = start;
        this.mCount = count;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        // This request also puts the user's password among its parameters.
        params.put("password", mUser.password);
        params.put("sistema", "ventas");
        // This is the default status; the mEstado check below may overwrite this key.
        params.put("estado", "Entrega Pendiente");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("record_start", mStart);
        params.put("record_count", mCount);

        // An empty cuit is left out entirely rather than sent blank. For example, cuit "" with
        // estado "Entregado" yields estado=Entregado and no cuit key, while estado "" keeps the
        // default status.
        if (!StringHelper.isEmpty(mCuit)) {
            params.put("cuit", mCuit);
        }

        if (!StringHelper.isEmpty(mEstado)) {
            params.put("estado", mEstado);
        }

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        PedidosResponse response = new Gson().fromJson(data, PedidosResponse.class);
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
