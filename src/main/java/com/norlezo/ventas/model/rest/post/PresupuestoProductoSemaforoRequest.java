/*
 * Posts a product's pricing data for a budget to WS_PRESUPUESTO_PRODUCTO_SEMAFORO and passes the
 * Gson-parsed SemaforoResponse to the listener. After the four shared base fields, getParams sends
 * the budget id and the product's code, price, quantity and price type. It also sends discount and
 * sale type, which the add and edit requests do not send.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoProductoSemaforoRequest extends SMRequest {

    private User mUser;
    private String mPresupuestoId;
    private Producto mProducto;
    private SMResponse<SemaforoResponse> mListener;

    /**
     * The product comes before the budget id here, the reverse of the add and edit constructors.
     * Because Producto and String are different types, swapping them will not compile.
     */
    public PresupuestoProductoSemaforoRequest(User user, Producto producto, String presupuestoId, SMResponse<SemaforoResponse> listener){
        mUser = user;
        mListener = listener;
        mProducto = producto;
        mPresupuestoId = presupuestoId;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTO_PRODUCTO_SEMAFORO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("presupuesto_id", mPresupuestoId);
        // The unique code is sent under the key codigo, not codigo_unico as in the add, edit and
        // delete requests.
        params.put("codigo", mProducto.getCodigo_unico());
        params.put("precio", mProducto.getPrecio());
        params.put("cantidad", mProducto.getCantidad());
        params.put("tipo_precio", mProducto.getTipo_precio());
        // Among the product requests, only this one sends descuento and tipo_venta.
        params.put("descuento", mProducto.getDescuento());
        params.put("tipo_venta", mProducto.getTipo_venta());

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        SemaforoResponse response = new Gson().fromJson(json, SemaforoResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
