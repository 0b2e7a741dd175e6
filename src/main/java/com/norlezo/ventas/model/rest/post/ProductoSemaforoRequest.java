/*
 * Sends a product's code, price, quantity and price type to WS_PEDIDO_PRODUCTO_SEMAFORO, with no
 * order id involved. Discount and sale type are added only when StringHelper reports them
 * non-empty. The JSON reply becomes a SemaforoResponse for the listener, and IO failures are
 * forwarded with their code.
 */
package com.norlezo.ventas.model.rest.post;

import android.util.Log;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa el request del semaforo
 */

public class ProductoSemaforoRequest extends SMRequest {

    private User mUser;
    private SMResponse<SemaforoResponse> mListener;
    private Producto mProducto;

    public ProductoSemaforoRequest(User user,
                                   Producto producto,
                                   SMResponse<SemaforoResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mProducto = producto;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PRODUCTO_SEMAFORO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The product's codigo_unico is sent under the key "codigo" here, not under "codigo_unico"
        // as in the order product requests.
        map.put("codigo", mProducto.getCodigo_unico());
        map.put("precio", mProducto.getPrecio());
        map.put("cantidad", mProducto.getCantidad());
        map.put("tipo_precio", mProducto.getTipo_precio());

        // Optional fields are left out of the map entirely rather than sent empty, so the service
        // receives no descuento key when the product has no discount.
        if (!StringHelper.isEmpty(mProducto.getDescuento())) {
            map.put("descuento", mProducto.getDescuento());
        }

        if (!StringHelper.isEmpty(mProducto.getTipo_venta())) {
            map.put("tipo_venta", mProducto.getTipo_venta());
        }

        // Written at error level every time the parameters are built, whether or not anything has
        // failed.
        Log.e("ERROR", "REQUEST CONSUMIDO.");

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // Malformed JSON throws from Gson before the listener runs.
        SemaforoResponse response = gson.fromJson(body, SemaforoResponse.class);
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
