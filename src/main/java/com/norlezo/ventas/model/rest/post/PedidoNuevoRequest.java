/*
 * Packs a new order's header data and the session values into request parameters, then hands the
 * parsed NuevoPedidoResponse to the listener. The Pedido is only a reference until getParams runs.
 * Any change the caller makes to it before then is what gets sent.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.NuevoPedidoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoNuevoRequest extends SMRequest {

    private User mUser;
    private SMResponse<NuevoPedidoResponse> mListener;
    private Pedido mPedido;

    public PedidoNuevoRequest(User user, Pedido pedido, SMResponse<NuevoPedidoResponse> listener) {
        mUser = user;
        mListener = listener;
        mPedido = pedido;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NUEVO;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // mUser.usuario is a direct field read, so a null user throws NullPointerException here
        // before any Pedido field is used.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("fecha", mPedido.getFecha());
        map.put("cuit", mPedido.getCuit());
        map.put("tipo_precio", mPedido.getTipo_precio());
        map.put("forma_pago", mPedido.getForma_pago());
        map.put("forma_entrega", mPedido.getForma_entrega());
        // The server key differs from the getter here: the Pedido's comentarios value travels as
        // "notas".
        map.put("notas", mPedido.getComentarios());
        map.put("tipo_venta", mPedido.getTipo_venta());
        map.put("tipo_pedido", mPedido.getTipo_pedido());
        return map;
    }

    @Override
    protected void success(String json, int code) {
        // The code passed to success goes to the listener unchanged, alongside the parsed object.
        NuevoPedidoResponse response = new Gson().fromJson(json, NuevoPedidoResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
