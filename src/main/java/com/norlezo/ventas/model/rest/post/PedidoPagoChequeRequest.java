/*
 * Registers a check payment against an order and parses the reply as PedidoPagoResponse. The
 * check's bank, branch, series, tax id and dates all come from the Pago. The order id comes from
 * the constructor argument, not from Pago.getPedido_id().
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

public class PedidoPagoChequeRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoResponse> mListener;
    private String mPedidoId;

    public PedidoPagoChequeRequest(User user, Pago pago, String pedidoId, SMResponse<PedidoPagoResponse> listener) {
        mUser = user;
        mPago = pago;
        mPedidoId = pedidoId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_CHEQUE;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * There is no null check on mPago, unlike the bank and special requests. A null Pago throws
     * NullPointerException while this map is being built.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        // This request sends the user's password in addition to the session hash.
        map.put("password", mUser.password);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        map.put("pedido_id", mPedidoId);
        // getFecha_pago is read twice, so "fecha" and "fecha_pago" always carry the same value.
        // "fecha_emision" is the only separate date.
        map.put("fecha", mPago.getFecha_pago());
        map.put("moneda", mPago.getMoneda());
        map.put("monto", mPago.getMonto());
        // Notes come from getDescripcion, not getNotas as in the bank and special requests.
        map.put("notas", mPago.getDescripcion());
        map.put("banco", mPago.getBanco());
        map.put("sucursal", mPago.getSucursal());
        map.put("serie", mPago.getSerie());
        map.put("cuit", mPago.getCuit());
        map.put("fecha_emision", mPago.getFecha_emision());
        map.put("fecha_pago", mPago.getFecha_pago());

        return map;
    }

    @Override
    protected void success(String json, int code) {
        PedidoPagoResponse response = new Gson().fromJson(json, PedidoPagoResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
