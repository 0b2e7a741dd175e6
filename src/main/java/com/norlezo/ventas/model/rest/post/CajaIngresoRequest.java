/*
 * Sends a Pago to Service.WS_CAJA_INGRESO as a form POST, together with the session fields, and
 * parses the reply into PedidoPagoResponse for the listener.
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

public class CajaIngresoRequest extends SMRequest
{
    private SMResponse<PedidoPagoResponse> mListener;

    private User mUser;

    private Pago mPago;

    public CajaIngresoRequest(User user, Pago pago, SMResponse<PedidoPagoResponse> listener)
    {
        super();

        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_CAJA_INGRESO;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // The first four keys repeat the session fields every request here sends. The Pago values
        // follow under the server's names, so getDescripcion travels as notas and getCaja as
        // caja_id.
        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // mPago must be non-null here. Any getter that returns null drops that key from the form.
        params.put("fecha", mPago.getFecha_pago());
        params.put("monto", mPago.getMonto());
        params.put("moneda", mPago.getMoneda());
        params.put("tipo", mPago.getTipo_pago());
        params.put("notas", mPago.getDescripcion());
        params.put("caja_id", mPago.getCaja());

        return params;
    }

    @Override
    protected void success(String response, int code)
    {
        Gson gson = new Gson();
        // The reply is parsed as PedidoPagoResponse, the same type CajaTransferenciaRequest uses.
        // A malformed body makes Gson throw before the listener runs.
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
