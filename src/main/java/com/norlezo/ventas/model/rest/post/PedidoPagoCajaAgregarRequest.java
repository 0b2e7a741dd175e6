/*
 * Links an existing cash payment to an order and a client tax id by their identifiers, then parses
 * the reply as PedidoPagoCajaAgregarResponse. It takes plain strings instead of a Pago, so the
 * caller supplies the ids directly.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoPagoCajaAgregarRequest extends SMRequest {

    private User mUser;
    private String mPedidoId;
    private String mCuit;
    private String mPagoId;
    private SMResponse<PedidoPagoCajaAgregarResponse> mListener;

    public PedidoPagoCajaAgregarRequest(User user, String pedidoId, String cuit, String pagoId, SMResponse<PedidoPagoCajaAgregarResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mCuit = cuit;
        mPagoId = pagoId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_CAJA_AGREGAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map ends with seven entries. pago_id is the only payment data sent: no amount,
        // currency or date travels with it. A null id is stored as a null value.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id", mPedidoId);
        map.put("cuit", mCuit);
        map.put("pago_id", mPagoId);
        return map;
    }

    @Override
    protected void success(String json, int code) {
        // Parsing uses the same response class as the bank and special payment requests, so one
        // listener type serves all of them.
        PedidoPagoCajaAgregarResponse response = new Gson().fromJson(json, PedidoPagoCajaAgregarResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
