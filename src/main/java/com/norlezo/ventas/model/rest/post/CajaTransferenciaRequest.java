/*
 * Sends a Pago to Service.WS_CAJA_TRANSFERENCIA as a form POST carrying both a source and a target
 * caja id. The reply is parsed into PedidoPagoResponse and passed to the listener.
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

public class CajaTransferenciaRequest extends SMRequest
{
    private SMResponse<PedidoPagoResponse> mListener;

    private User mUser;

    /**
     * Must be non-null when params are built; every Pago getter below is called on it.
     */
    private Pago mPago;

    public CajaTransferenciaRequest(User user, Pago pago, SMResponse<PedidoPagoResponse> listener)
    {
        super();

        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_CAJA_TRANSFERENCIA;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // Same session fields as the other requests. Here the Pago's description goes out as
        // detalle, not as notas as in CajaIngresoRequest.
        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("fecha", mPago.getFecha_pago());
        params.put("monto", mPago.getMonto());
        params.put("moneda", mPago.getMoneda());
        params.put("tipo", mPago.getTipo_pago());
        params.put("detalle", mPago.getDescripcion());
        // getCaja fills caja_origen and getCajaDestino fills caja_destino. If either is null, that
        // key is dropped from the form.
        params.put("caja_origen", mPago.getCaja());
        params.put("caja_destino", mPago.getCajaDestino());

        return params;
    }

    @Override
    protected void success(String response, int code)
    {
        Gson gson = new Gson();
        // Gson throws on a malformed body inside the callback, so the listener is not called.
        PedidoPagoResponse pagoResponse = gson.fromJson(response, PedidoPagoResponse.class);

        mListener.onSuccess(pagoResponse, code);
    }

    @Override
    protected void failed(IOException exception, int code)
    {
        mListener.onFailure(exception, code);
    }

    @Override
    protected String getJson()
    {
        // No JSON body; the data travels as form params.
        return null;
    }
}
