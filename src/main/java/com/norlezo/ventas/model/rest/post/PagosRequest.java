/*
 * Requests one page of payments for a CUIT, optionally narrowed to one order, from
 * Service.WS_PAGOS. PagosFilterRequest uses the same path, but this request has a fixed page size
 * and a fixed set of filters. Results reach the listener as a Gson-parsed PagosResponse; failures
 * reach it as the IOException.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PagosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PagosRequest extends SMRequest {

    private User mUser;
    private String mPage;
    private String mCuit;
    private String mPedidoId;
    private SMResponse<PagosResponse> mListener;

    public PagosRequest(User user, String page, String cuit, String pedidoId, SMResponse<PagosResponse> listener) {

        mUser = user;
        mListener = listener;
        mPage = page;
        mCuit = cuit;
        mPedidoId = pedidoId;

    }

    @Override
    protected String getPath() {
        return Service.WS_PAGOS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // An empty page falls back to "1". The field itself is overwritten, so a later getParams
        // call on the same object also sees "1".
        if (StringHelper.isEmpty(mPage)) {
            mPage = "1";
        }
        params.put("record_start", mPage);
        // Page size is fixed at 50 records, whatever the caller wants.
        params.put("record_count", "50");

        // cuit is always put, even when empty or null, because HashMap accepts a null value.
        // pedido_id below, by contrast, is added only when non-empty.
        params.put("cuit", mCuit);

        if (!StringHelper.isEmpty(mPedidoId)) {
            params.put("pedido_id", mPedidoId);
        }

        return params;
    }

    @Override
    protected void success(String response, int code) {

        Gson gson = new Gson();
        PagosResponse pagosResponse = gson.fromJson(response, PagosResponse.class);
        mListener.onSuccess(pagosResponse, code);

    }

    @Override
    protected void failed(IOException error, int code) {

        mListener.onFailure(error, code);

    }

    @Override
    protected String getJson() {
        return null;
    }
}
