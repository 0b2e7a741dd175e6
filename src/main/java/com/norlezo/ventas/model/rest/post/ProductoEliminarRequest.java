/*
 * Asks the service to remove one product from an order, identified by the order id and the
 * product's codigo_unico. The parameter map holds only those two identifiers, the user name, the
 * fixed sistema value and the stored hash and database preferences. The reply body is parsed into
 * a ProductoEliminarResponse and handed to the listener, while failures are forwarded unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ProductoEliminarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa el request de producto eliminar
 */

public class ProductoEliminarRequest extends SMRequest {

    private User mUser;
    private String mPedidoId;
    /**
     * Passed in as a plain string, so a delete needs no Producto object, unlike the edit and new
     * requests.
     */
    private String mCodigoUnico;
    private SMResponse<ProductoEliminarResponse> mListener;

    public ProductoEliminarRequest(User user,
                                   String pedidoId,
                                   String codigoUnico,
                                   SMResponse<ProductoEliminarResponse> listener)
    {
        mUser = user;
        mPedidoId = pedidoId;
        mCodigoUnico = codigoUnico;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRODUCTO_BORRAR;
    }

    @Override
    protected Map<String, String> getParams() {
        // Rebuilt on every call, so the preferences it holds reflect any change made after
        // construction.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id", mPedidoId);
        map.put("codigo_unico", mCodigoUnico);

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // Malformed JSON throws from Gson before onSuccess is reached.
        ProductoEliminarResponse response =
                gson.fromJson(body, ProductoEliminarResponse.class);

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
