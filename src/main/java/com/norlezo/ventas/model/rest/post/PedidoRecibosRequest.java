/*
 * Requests the data behind Service.WS_PEDIDO_RECIBOS for one order. getParams sends the user name,
 * the fixed system "ventas", the stored hash and database preferences, and the order id. success
 * decodes the body with Gson into a RemitosResponse and passes it to the listener. failed forwards
 * the error and status code unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoRecibosRequest extends SMRequest {
    private SMResponse<RemitosResponse> mListener;
    private User mUser;
    private String mPedidoId;

    public PedidoRecibosRequest(User user, String pedidoId, SMResponse<RemitosResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_RECIBOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        // Hash and database are read from stored preferences each time the params are built, so a
        // value changed after construction is still picked up.
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id",mPedidoId);

        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // Gson leaves fields absent from the body at their defaults; a body that is not valid JSON
        // throws here, and the listener is never called.
        RemitosResponse response = new Gson().fromJson(responseBody, RemitosResponse.class);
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
