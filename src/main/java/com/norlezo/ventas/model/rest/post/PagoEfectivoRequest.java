/*
 * Builds the form fields for a cash payment sent to Service.WS_PAGO_EFECTIVO and turns the reply
 * into a PedidoPagoResponse. The constructor only stores the user, payment, type, order id and
 * listener. getParams reads them later, together with the hash and database values from
 * StorageHelper preferences, so those two are taken as stored when getParams runs, not at
 * construction. success parses the body with Gson and hands it to the listener, and failed
 * forwards the IOException and code unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PagoEfectivoRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private String mTipo;
    private String mPedidoId;
    /**
     * Must be non-null: success and failed both call it without a check.
     */
    private SMResponse<PedidoPagoResponse> mListener;

    public PagoEfectivoRequest(User user, Pago pago, String tipo, String pedidoId, SMResponse<PedidoPagoResponse> listener) {

        mUser = user;
        mPago = pago;
        mTipo = tipo;
        mPedidoId = pedidoId;
        mListener = listener;

    }

    @Override
    protected String getPath() {
        return Service.WS_PAGO_EFECTIVO;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("password", mUser.password);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("fecha", mPago.getFecha_pago());
        params.put("moneda", mPago.getMoneda());

        // The order id is attached only when it is non-empty and exactly six characters long. For
        // example, "123456" is sent, while "12345" or "1234567" is dropped and the payment goes
        // out with no pedido_id.
        if (!StringHelper.isEmpty(mPedidoId) && mPedidoId.length() == 6) {
            params.put("pedido_id", mPedidoId);
        }

        params.put("monto", mPago.getMonto());
        params.put("tipo", mTipo);
        // cliente and cuit both carry the same getCuit() value.
        params.put("cliente", mPago.getCuit());
        params.put("cuit", mPago.getCuit());
        params.put("caja_id", mPago.getCaja());
        params.put("notas", mPago.getDescripcion());

        params.put("cotizacion_dolar", mPago.getCotizacion_dolar());
        params.put("monto_usd", mPago.getMonto_usd());

        return params;
    }

    @Override
    protected void success(String response, int code) {

        Gson gson = new Gson();
        // Gson returns null for an empty body, so the listener may receive null. Malformed JSON
        // throws JsonSyntaxException out of this method before onSuccess is reached.
        PedidoPagoResponse pagoResponse = gson.fromJson(response, PedidoPagoResponse.class);
        mListener.onSuccess(pagoResponse, code);

    }

    @Override
    protected void failed(IOException error, int code) {

        mListener.onFailure(error, code);

    }

    /**
     * Returns null; the data for this request is built in getParams instead.
     */
    @Override
    protected String getJson() {
        return null;
    }

}
