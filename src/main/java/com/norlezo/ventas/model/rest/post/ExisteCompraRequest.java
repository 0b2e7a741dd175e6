/*
 * Checks whether a purchase voucher already exists. It sends the cuit, point of sale, voucher type
 * and voucher number together with the standard session fields. The answer is parsed as
 * ExisteCompraResponse and passed to the listener with its requestId.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ExisteCompraResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExisteCompraRequest extends SMRequest {

    private User mUser;
    private SMResponse<ExisteCompraResponse> mListener;
    private String mCuit;
    private String mPuntoVenta;
    private String mTipoComprobante;
    private String mNroComprobante;

    /**
     * All four identifiers are plain strings, and this class neither validates nor trims them.
     */
    public ExisteCompraRequest(User user, String cuit, String puntoVenta, String tipoComprobante, String nroComprobante, SMResponse<ExisteCompraResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCuit = cuit;
        this.mPuntoVenta = puntoVenta;
        this.mTipoComprobante = tipoComprobante;
        this.mNroComprobante = nroComprobante;
    }

    @Override
    protected String getPath() {
        return Service.WS_COMPRA_EXISTE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // These four keys are always present, even when a value is null, because there is no
        // emptiness check here.
        params.put("cuit", mCuit);
        params.put("punto_venta", mPuntoVenta);
        params.put("tipo_comprobante", mTipoComprobante);
        // mNroComprobante is sent under numero_comprobante, while the other two voucher fields
        // keep their snake_case names.
        params.put("numero_comprobante", mNroComprobante);

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // Parsing happens on the reply text passed in; malformed JSON throws here instead of
        // calling the listener.
        ExisteCompraResponse response = new Gson().fromJson(data, ExisteCompraResponse.class);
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
