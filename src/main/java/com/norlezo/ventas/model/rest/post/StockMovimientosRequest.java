/*
 * Requests the stock movements for one codigo_unico. getParams adds that code to the usual user,
 * system, hash and database fields. success parses the reply into StockMovimientosResponse for the
 * listener, and failed forwards the IOException.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.StockMovimientosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StockMovimientosRequest extends SMRequest {
    private User mUser;
    private SMResponse<StockMovimientosResponse> mListener;
    /**
     * Sent unconditionally, unlike the optional filter fields in the other requests, so a null
     * code still puts a codigo_unico entry with a null value into the HashMap.
     */
    private String mCodigoUnico;

    public StockMovimientosRequest(User user, String codigo_unico, SMResponse<StockMovimientosResponse> listener) {
        mUser = user;
        mListener = listener;
        mCodigoUnico = codigo_unico;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK_MOVIMIENTOS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("codigo_unico", mCodigoUnico);
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int id) {
        StockMovimientosResponse response = new Gson().fromJson(json, StockMovimientosResponse.class);
        // The request id is passed through unchanged, which lets the caller match the reply to the
        // call that produced it.
        mListener.onSuccess(response,id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex,id);
    }
}
