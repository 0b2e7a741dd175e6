/*
 * Asks the server to verify stock for one StockMovimiento. getParams sends the shared session
 * fields and the movement's codigo_unico. success parses the JSON reply with Gson into a
 * StockVerificarResponse for the listener, and failed forwards the IOException and code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.StockVerificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StockVerificarRequest extends SMRequest {

    private User mUser;
    private StockMovimiento mStockMovimiento;
    private SMResponse<StockVerificarResponse> mListener;

    public StockVerificarRequest(User user, StockMovimiento stockMovimiento, SMResponse<StockVerificarResponse> listener)
    {
        mUser = user;
        mStockMovimiento = stockMovimiento;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK_VERIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Only the movement's unique code is sent; its other data stays local. The StockMovimiento
        // must be non-null by the time getParams runs, since it is dereferenced here.
        params.put("codigo_unico",mStockMovimiento.getCodigo_unico());
        return params;
    }

    @Override
    protected void success(String json, int code) {
        StockVerificarResponse result = new Gson().fromJson(json, StockVerificarResponse.class);
        mListener.onSuccess(result, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        // No JSON body is supplied; the form fields from getParams carry all the data this class
        // provides.
        return null;
    }
}
