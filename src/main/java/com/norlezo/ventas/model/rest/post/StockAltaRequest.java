/*
 * Submits one stock movement to the add-stock endpoint. getParams copies the movement's
 * codigo_unico, cantidad and descripcion next to the session fields. success decodes the reply
 * into StockAltaResponse for the listener, while failed forwards the IOException.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.StockAltaResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StockAltaRequest extends SMRequest {
    private User mUser;
    /**
     * Must be non-null by the time getParams runs. Its values are read then, not in the
     * constructor, so changes made to the movement after construction are still sent.
     */
    private StockMovimiento mStockMovimiento;
    private SMResponse<StockAltaResponse> mListener;

    public StockAltaRequest(User user, StockMovimiento stockMovimiento, SMResponse<StockAltaResponse> listener) {
        mUser = user;
        mStockMovimiento = stockMovimiento;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK_AGREGAR;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("codigo_unico", mStockMovimiento.getCodigo_unico());
        // The quantity is the string the entity returns, passed on with no numeric check here.
        params.put("cantidad", mStockMovimiento.getCantidad());
        params.put("descripcion", mStockMovimiento.getDescripcion());

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int id) {
        StockAltaResponse response = new Gson().fromJson(json, StockAltaResponse.class);
        mListener.onSuccess(response,id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex,id);
    }
}
