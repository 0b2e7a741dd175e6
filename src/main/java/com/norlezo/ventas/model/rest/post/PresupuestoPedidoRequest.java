/*
 * Turns an existing budget into an order through WS_PRESUPUESTO_PEDIDO. A
 * PresupuestoPedidoRequestParam bundles the source Presupuesto with payment, delivery and comment
 * strings. getParams flattens these, together with the four shared base fields, into one string
 * map. The listener then receives either the Gson-parsed PresupuestoPedidoResponse or the
 * IOException with its response code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.request.PresupuestoPedidoRequestParam;
import com.norlezo.ventas.api.response.PresupuestoPedidoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoPedidoRequest extends SMRequest {

    private User mUser;
    private PresupuestoPedidoRequestParam mParams;
    private SMResponse<PresupuestoPedidoResponse> mListener;

    public PresupuestoPedidoRequest(User user, PresupuestoPedidoRequestParam params, SMResponse<PresupuestoPedidoResponse> listener){
        mUser = user;
        mParams = params;
        mListener = listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTO_PEDIDO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // mParams and its Presupuesto must both be non-null. The budget is read twice: once for
        // the client and once for its id.
        params.put("cliente", mParams.getPresupuesto().getCliente());
        // String.valueOf turns the id into text for the string-only map; for example, an id of 42
        // is sent as "42".
        params.put("presupuesto", String.valueOf(mParams.getPresupuesto().getId()));
        params.put("forma_pago", mParams.getFormaPago());
        params.put("forma_entrega", mParams.getFormaEntrega());
        params.put("comentarios", mParams.getComentarios());

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        PresupuestoPedidoResponse response = new Gson().fromJson(json, PresupuestoPedidoResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
