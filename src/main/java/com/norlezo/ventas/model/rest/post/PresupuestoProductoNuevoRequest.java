/*
 * Adds a product line to a budget through WS_PRESUPUESTO_PRODUCTO_NUEVO. It sends the same fields
 * as the edit request: the budget id string, then the Producto's unique code, quantity, price,
 * currency and price type, all after the four shared base fields. The constructor takes user,
 * budget id, product, listener in that order. The semaforo request takes the product before the
 * budget id instead.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PresupuestoProductoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoProductoNuevoRequest extends SMRequest {

    private User mUser;
    private String mPresupuestoId;
    private Producto mProducto;
    private SMResponse<PresupuestoProductoResponse> mListener;

    public PresupuestoProductoNuevoRequest(User user, String presupuestoId, Producto producto, SMResponse<PresupuestoProductoResponse> listener){
        mUser = user;
        mListener = listener;
        mPresupuestoId = presupuestoId;
        mProducto = producto;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTO_PRODUCTO_NUEVO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("presupuesto_id", mPresupuestoId);
        params.put("codigo_unico", mProducto.getCodigo_unico());
        // These values go straight into a String map, so the Producto getters already return text;
        // a quantity of "3" is sent unchanged.
        params.put("cantidad", mProducto.getCantidad());
        params.put("precio", mProducto.getPrecio());
        params.put("moneda", mProducto.getPrecio_moneda());
        params.put("tipo_precio", mProducto.getTipo_precio());

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        // The parsed response goes straight to the listener in the same call, and nothing is kept
        // on this object.
        PresupuestoProductoResponse response = new Gson().fromJson(json, PresupuestoProductoResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
