/*
 * Loads the detail of one order from Service.WS_PEDIDO_DETALLE. The constructor keeps the user,
 * order id and listener. getParams sends them along with the password, the fixed sistema value,
 * and the hash and database preferences read at that moment. success parses the reply into a
 * PedidoDetalleResponse with Gson before calling the listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoDetalleRequest extends SMRequest {

    private User mUser;
    private SMResponse<PedidoDetalleResponse> mListener;
    private String mPedidoId;

    public PedidoDetalleRequest(User user, String pedidoId, SMResponse<PedidoDetalleResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mPedidoId = pedidoId;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_DETALLE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("password", mUser.password);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The id is sent as given, without the six-character check that the cash payment request
        // applies.
        params.put("pedido_id", mPedidoId);

        return params;
    }

    @Override
    protected void success(String response, int code) {
        Gson gson = new Gson();
        // An empty body gives null, and malformed JSON throws before the listener is reached.
        PedidoDetalleResponse detalleResponse = gson.fromJson(response, PedidoDetalleResponse.class);
        mListener.onSuccess(detalleResponse, code);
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
