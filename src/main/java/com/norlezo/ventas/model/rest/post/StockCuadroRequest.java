/*
 * Requests the Service.WS_STOCK_CUADRO data for the user, optionally narrowed by a listado value.
 * Replies are parsed into StockCuadroResponse for the listener, and IOExceptions are forwarded
 * unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.StockCuadroResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StockCuadroRequest extends SMRequest {
    private User mUser;
    private SMResponse<StockCuadroResponse> mListener;
    /**
     * Optional; when it is null or empty the listado key is left out entirely rather than sent
     * blank.
     */
    private String mListado;

    public StockCuadroRequest(User user, String listado, SMResponse<StockCuadroResponse> listener) {
        mUser = user;
        mListado = listado;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK_CUADRO;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        // Needs a non-null user, since the user name is read here.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        if(!StringHelper.isEmpty(mListado)) {
            params.put("listado", mListado);
        }

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int id) {
        // A malformed reply makes Gson throw JsonSyntaxException from success, so neither listener
        // method is called for it.
        StockCuadroResponse response = new Gson().fromJson(json, StockCuadroResponse.class);
        mListener.onSuccess(response,id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex,id);
    }
}
