/*
 * Records a cash payment for an order: currency, amount, cash box, date and notes, plus the
 * session values and the user's password. The reply is parsed as PedidoPagoResponse, the same type
 * as the check payment request. As there, the order id is a separate constructor argument rather
 * than a Pago field.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoPagoEfectivoRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoResponse> mListener;
    private String mPedidoId;

    public PedidoPagoEfectivoRequest(User user, Pago pago, String pedidoId, SMResponse<PedidoPagoResponse> listener) {
        mUser = user;
        mPago = pago;
        mPedidoId = pedidoId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_EFECTIVO;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // mPago is dereferenced without a check, so it must be non-null by the time the map is
        // built.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("password", mUser.password);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id", mPedidoId);
        map.put("moneda", mPago.getMoneda());
        map.put("monto", mPago.getMonto());
        // The Pago's caja value is sent as "caja_id", and its payment date as "fecha".
        map.put("caja_id", mPago.getCaja());
        map.put("fecha", mPago.getFecha_pago());
        map.put("notas", mPago.getDescripcion());

        return map;
    }

    @Override
    protected void success(String json, int code) {
        // Gson throws JsonSyntaxException on malformed JSON before onSuccess is reached, and
        // failed is not called in that case.
        PedidoPagoResponse response = new Gson().fromJson(json, PedidoPagoResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
