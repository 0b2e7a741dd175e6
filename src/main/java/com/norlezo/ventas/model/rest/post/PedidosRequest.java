/*
 * Fetches a page of orders from Service.WS_PEDIDOS, the endpoint PedidosFilterRequest also uses.
 * Here the paging values arrive already as strings, and only a cuit, a start date and a state can
 * narrow the result. getParams puts the credentials, including the password, and the paging values
 * first. It then adds each optional filter that is non-empty, and finally the stored hash and
 * database. The reply is decoded with Gson into a PedidosResponse for the listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidosRequest extends SMRequest {
    /**
     * Start and count are kept as Strings and sent without conversion or checking, so the caller
     * must supply numeric text.
     */
    private String mStart;
    private String mCount;
    private SMResponse<PedidosResponse> mListener;
    private String mSearchedCuit;
    private String mFechaDesde;

    private User mUser;
    private String mEstado;

    public PedidosRequest(User user, String start, String count, String searchedCuit, String fechaDesde, String estado, SMResponse<PedidosResponse> listener) {
        mUser = user;
        mSearchedCuit = searchedCuit;
        mFechaDesde = fechaDesde;
        mEstado = estado;
        mStart = start;
        mCount = count;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("password", mUser.password);
        map.put("sistema", "ventas");
        map.put("record_start", mStart);
        map.put("record_count", mCount);

        if (mSearchedCuit != null && !StringHelper.isEmpty(mSearchedCuit)) {
            map.put("cuit", mSearchedCuit);
        }
        if (!StringHelper.isEmpty(mFechaDesde)) {
            // A start date always brings an end date. fecha_hasta is set to StringHelper.today()
            // when the params are built, so the range runs from mFechaDesde to the day the request
            // is made.
            map.put("fecha_desde", mFechaDesde);
            map.put("fecha_hasta", StringHelper.today());
        }
        // estado is sent as given when non-empty; an empty state leaves the key out, so the query
        // is not narrowed by state.
        if (!StringHelper.isEmpty(mEstado  )) {
            map.put("estado", mEstado);
        }

        // Insertion order does not matter in a HashMap, so putting hash and database last does not
        // change what is sent.
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // Fields missing from the reply keep their defaults; invalid JSON throws before the
        // listener is called.
        PedidosResponse response = new Gson().fromJson(responseBody, PedidosResponse.class);
        mListener.onSuccess(response, statusCode);
    }

    @Override
    protected void failed(IOException err, int statusCode) {
        mListener.onFailure(err, statusCode);
    }

    //* No hay coontenido, es un post!
    @Override
    protected String getJson() {
        return null;
    }
}
