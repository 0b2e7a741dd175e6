/*
 * Sends a special payment whose order id, amounts and exchange rate all come from one Pago. The
 * reply is parsed as PedidoPagoCajaAgregarResponse. Compared with the bank request it adds a USD
 * amount, and it leaves out the account, receipt and tax id fields.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoPagoEspecialAgregarRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoCajaAgregarResponse> mListener;

    public PedidoPagoEspecialAgregarRequest(User user, Pago pago, SMResponse<PedidoPagoCajaAgregarResponse> listener) {
        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_ESPECIAL;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // The session keys are always present. With a null Pago the map holds only those four
        // entries, and the request is still built.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        if (mPago != null) {
            map.put("pedido_id", mPago.getPedido_id());
            map.put("fecha", mPago.getFecha_pago());
            map.put("moneda", mPago.getMoneda());
            map.put("monto", mPago.getMonto());
            // Both the dollar rate and "monto_usd" are sent as strings from the Pago. Nothing here
            // checks whether monto times the rate matches monto_usd.
            map.put("cotizacion_dolar", mPago.getCotizacion_dolar());
            map.put("notas", mPago.getNotas());
            map.put("monto_usd", mPago.getMonto_usd());
        }
        return map;
    }

    @Override
    protected void success(String json, int code) {
        // The parsed object, possibly null for an empty body, is handed to the listener together
        // with the received code.
        PedidoPagoCajaAgregarResponse response = new Gson().fromJson(json, PedidoPagoCajaAgregarResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
