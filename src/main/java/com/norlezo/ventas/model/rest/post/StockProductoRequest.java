/*
 * Builds a stock lookup for a single product code. getPath names the endpoint, and getParams
 * gathers the shared session fields plus codigo. success parses the JSON reply with Gson into a
 * StockProductoResponse and passes it, with the status code, to the listener. failed forwards the
 * IOException and code to the same listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.StockProductoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StockProductoRequest extends SMRequest {

    private User mUser;
    private String mCodigoUnico;
    private SMResponse<StockProductoResponse> mListener;

    public StockProductoRequest(User user, String codigoUnico, SMResponse<StockProductoResponse> listener)
    {
        mUser = user;
        mCodigoUnico = codigoUnico;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK_PRODUCTO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Session fields: usuario comes from the User and sistema is fixed to ventas. hash and
        // database are read from stored preferences each time getParams runs, so values changed in
        // storage after construction are picked up.
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("codigo",mCodigoUnico);

        return params;
    }

    @Override
    protected void success(String json, int code) {
        StockProductoResponse result = new Gson().fromJson(json, StockProductoResponse.class);
        mListener.onSuccess(result, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
