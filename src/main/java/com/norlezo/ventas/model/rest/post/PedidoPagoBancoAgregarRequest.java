/*
 * Sends a bank payment for an order, with every payment field taken from one Pago. The reply is
 * parsed into PedidoPagoCajaAgregarResponse, the same type used by the cash-link, check-link and
 * special payment requests in this package. Callers of all four can therefore share the same
 * listener type.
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

public class PedidoPagoBancoAgregarRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoCajaAgregarResponse> mListener;

    public PedidoPagoBancoAgregarRequest(User user, Pago pago, SMResponse<PedidoPagoCajaAgregarResponse> listener) {
        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_BANCO_AGREGAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // Only the four session keys are added unconditionally; the payment fields depend on the
        // null check below.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // A null Pago does not stop the request from being built. For example, new
        // PedidoPagoBancoAgregarRequest(user, null, l) yields a map holding just usuario, sistema,
        // hash and database.
        if (mPago != null) {
            map.put("cuit", mPago.getCuit());
            map.put("pedido_id", mPago.getPedido_id());
            // The payment date is sent as "fecha", not "fecha_pago". "cuenta" and "comprobante"
            // are the fields that set this request apart from the special payment request.
            map.put("fecha", mPago.getFecha_pago());
            map.put("moneda", mPago.getMoneda());
            map.put("monto", mPago.getMonto());
            map.put("cotizacion_dolar", mPago.getCotizacion_dolar());
            map.put("notas", mPago.getNotas());
            map.put("cuenta", mPago.getCuenta());
            map.put("comprobante", mPago.getComprobante());
        }
        return map;
    }

    @Override
    protected void success(String json, int code) {
        PedidoPagoCajaAgregarResponse response = new Gson().fromJson(json, PedidoPagoCajaAgregarResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        // The exception and code are forwarded as received, with no wrapping.
        mListener.onFailure(error, code);
    }
}
