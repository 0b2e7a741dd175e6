/*
 * Fetches products from WS_PRODUCTOS, optionally narrowed by a code. The constructor stores the
 * user, code and listener. getParams sends the usual user, sistema, hash and database fields and
 * adds codigo only when one was given. The JSON reply is parsed into a ProductosResponse for the
 * listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa el request de productos
 */

public class ProductosRequest extends SMRequest {

    private User mUser;
    private SMResponse<ProductosResponse> mListener;
    /**
     * May be null; null means no codigo parameter is sent.
     */
    private String mCodigo;

    public ProductosRequest(User user, String codigo, SMResponse<ProductosResponse> listener) {
        mUser = user;
        mListener = listener;
        mCodigo = codigo;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRODUCTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Only null is checked, so an empty string is still sent as an empty codigo value.
        if (mCodigo != null) {
            map.put("codigo", mCodigo);
        }

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // Gson fills ProductosResponse from the body; malformed JSON throws here instead of
        // reaching the listener.
        ProductosResponse response = gson.fromJson(body, ProductosResponse.class);
        mListener.onSuccess(response, code);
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
