/*
 * Asks Service.WS_PEDIDO_SEMAFORO about a single order, identified by the order id sent as
 * pedido_id alongside the user name, fixed system, stored hash and database. The body is decoded
 * with Gson into a PedidoSemaforoResponse for the listener. IO errors go to onFailure with the
 * status code as received.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoSemaforoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoSemaforoRequest extends SMRequest {
    private SMResponse<PedidoSemaforoResponse> mListener;
    private User mUser;
    private String mPedidoId;

    public PedidoSemaforoRequest(User user, String pedidoId, SMResponse<PedidoSemaforoResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_SEMAFORO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        // Both stored values are fetched at call time, so the request carries whatever hash and
        // database are saved when getParams runs.
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id",mPedidoId);

        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // A new Gson instance is built per reply; fields absent from the body stay at their Java
        // defaults.
        PedidoSemaforoResponse response = new Gson().fromJson(responseBody, PedidoSemaforoResponse.class);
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
