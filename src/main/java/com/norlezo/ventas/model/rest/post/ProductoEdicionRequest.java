/*
 * Sends a change to one product line of an order. The constructor stores the user, order id,
 * product and listener. The SMRequest overrides then supply the WS_PRODUCTO_MODIFICAR path, a
 * parameter map built from those fields plus two stored preferences, and handlers that pass the
 * reply to the listener as a ProductoNuevoResponse. The parameters match the new-product request
 * except that tipo_venta is not sent.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ProductoNuevoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa el request de producto edicion
 */

public class ProductoEdicionRequest extends SMRequest {

    /**
     * Must be non-null by the time getParams runs, because its usuario field is read without a
     * check.
     */
    private User mUser;
    private SMResponse<ProductoNuevoResponse> mListener;
    private String mPedidoId;
    private Producto mProducto;

    public ProductoEdicionRequest(User user,
                                  String pedidoId,
                                  Producto producto,
                                  SMResponse<ProductoNuevoResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mPedidoId = pedidoId;
        mProducto = producto;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRODUCTO_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        // A new map is built on every call, so the KEY_HASH and database preferences are read at
        // that moment rather than when the request was created.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id", mPedidoId);
        map.put("codigo_unico", mProducto.getCodigo_unico());
        map.put("cantidad", mProducto.getCantidad());
        map.put("precio", mProducto.getPrecio());
        map.put("moneda", mProducto.getPrecio_moneda());
        map.put("tipo_precio", mProducto.getTipo_precio());

        return map;
    }

    @Override
    protected void success(String body, int code) {
        // Gson maps the JSON body onto ProductoNuevoResponse; a malformed body throws
        // JsonSyntaxException here and the listener is never called.
        Gson gson = new Gson();
        ProductoNuevoResponse response =
            gson.fromJson(body, ProductoNuevoResponse.class);

        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        // The exception and code are forwarded unchanged.
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }

}
