/*
 * Links an existing check to an order and client by their ids, sending them with the session
 * values. The reply is parsed as PedidoPagoCajaAgregarResponse. It mirrors the cash-link request,
 * except for the check id and the key used for the client.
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

public class PedidoPagoChequeAgregarRequest extends SMRequest {

    private User mUser;
    private String mPedidoId;
    private String mCuit;
    private String mChequeId;
    private SMResponse<PedidoPagoCajaAgregarResponse> mListener;

    public PedidoPagoChequeAgregarRequest(User user, String pedidoId, String cuit, String chequeId, SMResponse<PedidoPagoCajaAgregarResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mCuit = cuit;
        mChequeId = chequeId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_CHEQUE_AGREGAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // Only identifiers are sent here; the check's own details (bank, amount, dates) are not
        // part of this map.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id", mPedidoId);
        // The value stored as mCuit is sent under "cliente", while the cash-link request sends the
        // same kind of value as "cuit". Changing this key changes what the server receives.
        map.put("cliente", mCuit);
        map.put("cheque_id", mChequeId);
        return map;
    }

    @Override
    protected void success(String json, int code) {
        // A null or empty body gives a null response object, which is passed to onSuccess as is.
        PedidoPagoCajaAgregarResponse response = new Gson().fromJson(json, PedidoPagoCajaAgregarResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
