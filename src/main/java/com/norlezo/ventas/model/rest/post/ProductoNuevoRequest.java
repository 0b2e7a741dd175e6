/*
 * Adds a product to an order on the service. It carries the same fields as the edit request, sends
 * them to WS_PRODUCTO_NUEVO, and also sends tipo_venta taken from the Producto. The reply is
 * parsed as a ProductoNuevoResponse, the same type the edit request uses, and given to the
 * listener. IO failures go to onFailure along with their code.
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
 * Representa el request de producto nuevo
 */

public class ProductoNuevoRequest extends SMRequest {

    private User mUser;
    private SMResponse<ProductoNuevoResponse> mListener;
    private String mPedidoId;
    /**
     * Read only inside getParams, so changes made to this Producto after construction but before
     * the parameters are built show up in the request.
     */
    private Producto mProducto;

    public ProductoNuevoRequest(User user,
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
        return Service.WS_PRODUCTO_NUEVO;
    }

    @Override
    protected Map<String, String> getParams() {
        // Each entry maps one Producto getter to a service field name; for example,
        // getPrecio_moneda is sent as "moneda".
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
        // Unlike the edit request, tipo_venta is always sent here; the semaforo request adds it
        // only when it is non-empty.
        map.put("tipo_venta", mProducto.getTipo_venta());

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // A malformed body throws from Gson and skips the listener.
        ProductoNuevoResponse response = gson.fromJson(body, ProductoNuevoResponse.class);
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
