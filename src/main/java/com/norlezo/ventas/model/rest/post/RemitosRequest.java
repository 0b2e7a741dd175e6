/*
 * Fetches remitos either for one pedido or by a search filter, depending on the constructor used.
 * The filter constructor switches getPath to the all-remitos endpoint, and getParams then adds
 * each filter field that is set. The pedido constructor keeps the pedido endpoint and sends only
 * pedido_id beyond the session fields. Replies are parsed into RemitosResponse for the listener,
 * and IOExceptions are forwarded.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RemitosRequest extends SMRequest {
    private User mUser;
    private String mPedidoId;
    private SMResponse<RemitosResponse> mListener;
    /**
     * Null when the pedido-id constructor is used; its presence alone decides the endpoint in
     * getPath.
     */
    private Filter mFilter;

    public RemitosRequest(User user, String pedidoId, SMResponse<RemitosResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mListener = listener;
    }

    public RemitosRequest(User user, Filter filter, SMResponse<RemitosResponse> listener) {
        mUser = user;
        mListener = listener;
        mFilter = filter;
    }

    @Override
    protected String getPath() {
        // A non-null filter chooses the all-remitos endpoint even when a pedido id is also set.
        if(mFilter != null) return Service.WS_REMITOS_ALL;
        return Service.WS_PEDIDO_REMITOS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // With the filter constructor mPedidoId stays null, so this is skipped and pedido_id can
        // come only from the filter.
        if(mPedidoId != null) {
            params.put("pedido_id", mPedidoId);
        }

        if(mFilter != null) {
            if (!StringHelper.isEmpty(mFilter.getPedido_id())) {
                params.put("pedido_id", mFilter.getPedido_id());
            }

            if (!StringHelper.isEmpty(mFilter.getCuit())) {
                // Here the filter's cuit is sent under the key cliente, whereas the receipt query
                // sends it as cuit.
                params.put("cliente", mFilter.getCuit());
            }

            if (!StringHelper.isEmpty(mFilter.getFecha_desde())) {
                params.put("fecha", mFilter.getFecha_desde());
            }

            if (!StringHelper.isEmpty(mFilter.getNumero())) {
                params.put("numero", mFilter.getNumero());
            }

            // Amounts of exactly "0.00" are left out. There is no currency split and no single
            // exact amount, so desde "100.00" with hasta "100.00" sends both bounds.
            if(!StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().compareTo("0.00") != 0) {
                params.put("monto_desde", mFilter.getMonto_desde());
            }

            if(!StringHelper.isEmpty(mFilter.getMonto_hasta()) && mFilter.getMonto_hasta().compareTo("0.00") != 0) {
                params.put("monto_hasta", mFilter.getMonto_hasta());
            }

            // The number is sent under both numero and numero_comprobante.
            if (!StringHelper.isEmpty(mFilter.getNumero())) {
                params.put("numero", mFilter.getNumero());
                params.put("numero_comprobante", mFilter.getNumero());
            }

            if (!StringHelper.isEmpty(mFilter.getVendedor()) &&
                    mFilter.getVendedor().toUpperCase().compareTo("TODOS") != 0) {
                params.put("usuario_alta", mFilter.getVendedor());
            }

        }

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int id) {
        RemitosResponse response = new Gson().fromJson(json, RemitosResponse.class);
        mListener.onSuccess(response, id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex,id);
    }
}
