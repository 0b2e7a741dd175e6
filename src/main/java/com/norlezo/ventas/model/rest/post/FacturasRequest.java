/*
 * Retrieves the invoices linked to one order by sending its pedido_id with the standard session
 * fields. The reply is parsed as FacturasResponse and handed to the listener, and I/O failures
 * pass through unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.FacturasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FacturasRequest extends SMRequest {

    private User mUser;
    private SMResponse<FacturasResponse> mListener;
    private String mPedidoId;

    /**
     * pedidoId is kept as a string and sent exactly as given.
     */
    public FacturasRequest(User user, String pedidoId, SMResponse<FacturasResponse> listener) {
        this.mUser = user;
        this.mPedidoId = pedidoId;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_FACTURAS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The order id is added unconditionally, so a null pedidoId becomes a null map value.
        params.put("pedido_id", mPedidoId);

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // Gson parses the raw reply into FacturasResponse; the requestId is returned alongside it
        // untouched.
        FacturasResponse response = new Gson().fromJson(data, FacturasResponse.class);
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
