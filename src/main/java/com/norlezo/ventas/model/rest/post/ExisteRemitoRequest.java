/*
 * Checks whether a remito already exists, identified by point of sale, voucher type and voucher
 * number, and returns the parsed ExisteRemitoResponse through the listener. Unlike the purchase
 * check, no cuit is sent, so the lookup rests on these three values and the session fields alone.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ExisteRemitoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExisteRemitoRequest extends SMRequest {

    private User mUser;
    private SMResponse<ExisteRemitoResponse> mListener;
    private String mPuntoVenta;
    private String mTipoComprobante;
    private String mNroComprobante;

    /**
     * The arguments are stored as given; nothing checks here that any of them is non-empty.
     */
    public ExisteRemitoRequest(User user, String puntoVenta, String tipoComprobante, String nroComprobante, SMResponse<ExisteRemitoResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mPuntoVenta = puntoVenta;
        this.mTipoComprobante = tipoComprobante;
        this.mNroComprobante = nroComprobante;
    }

    @Override
    protected String getPath() {
        return Service.WS_REMITO_EXISTE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // These three keys are always written, and a null argument becomes a null map value.
        params.put("punto_venta", mPuntoVenta);
        params.put("tipo_comprobante", mTipoComprobante);
        params.put("numero_comprobante", mNroComprobante);

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // The reply is parsed into ExisteRemitoResponse before the listener sees it, and the
        // listener receives the same requestId.
        ExisteRemitoResponse response = new Gson().fromJson(data, ExisteRemitoResponse.class);
        mListener.onSuccess(response, requestId);
    }

    @Override
    protected void failed(IOException e, int requestId) {
        mListener.onFailure(e, requestId);
    }

    @Override
    protected String getJson() {
        return null;
    }

}
