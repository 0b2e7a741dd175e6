/*
 * Updates an existing payment identified by its own id, resending date, currency, amount, dollar
 * rate, USD amount and notes. The reply is parsed as PedidoPagoModificarResponse. No order id or
 * tax id is sent, so the payment id alone selects the record.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoPagoModificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoPagoModificarRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoModificarResponse> mListener;

    public PedidoPagoModificarRequest(User user, Pago pago, SMResponse<PedidoPagoModificarResponse> listener) {
        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_MODIFICAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // The user's password is included here, like the cash and check payment requests. The note
        // and order requests do not include it.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("password", mUser.password);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // mPago is not null-checked; a null Pago fails here with NullPointerException.
        map.put("pago_id", mPago.getId());
        map.put("fecha", mPago.getFecha_pago());
        map.put("moneda", mPago.getMoneda());
        map.put("monto", mPago.getMonto());
        map.put("cotizacion_dolar", mPago.getCotizacion_dolar());
        map.put("monto_usd", mPago.getMonto_usd());
        // Notes are read from getDescripcion, matching the cash and check requests. The bank and
        // special requests use getNotas instead.
        map.put("notas", mPago.getDescripcion());

        return map;
    }

    @Override
    protected void success(String json, int code) {
        PedidoPagoModificarResponse response = new Gson().fromJson(json, PedidoPagoModificarResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
