/*
 * Requests the details of one record from Service.WS_PRESUPUESTO_DETALLE. It sends the user name,
 * fixed system, stored hash and database, plus the record id under the key "id". The reply is
 * decoded with Gson into a PresupuestoDetalleResponse for the listener, and failures are forwarded
 * unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PresupuestoDetalleResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoDetalleRequest extends SMRequest {
    private SMResponse<PresupuestoDetalleResponse> mListener;
    private User mUser;
    private String mId;

    public PresupuestoDetalleRequest(User user, String id, SMResponse<PresupuestoDetalleResponse> listener) {
        mUser = user;
        mId = id;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTO_DETALLE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // This endpoint takes the identifier as "id", not "pedido_id" as the order requests do, so
        // the key must not be unified with theirs.
        map.put("id",mId);

        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // Malformed JSON makes fromJson throw, so onSuccess only ever receives a decoded object.
        PresupuestoDetalleResponse response = new Gson().fromJson(responseBody, PresupuestoDetalleResponse.class);
        mListener.onSuccess(response, statusCode);
    }

    @Override
    protected void failed(IOException err, int statusCode) {
        mListener.onFailure(err, statusCode);
    }

    //* No hay coontenido, es un post!
    @Override
    protected String getJson() {
        return null;
    }
}
