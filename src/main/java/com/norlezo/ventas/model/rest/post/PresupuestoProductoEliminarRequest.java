/*
 * Removes one product from a budget via WS_PRESUPUESTO_PRODUCTO_BORRAR. The product is identified
 * only by the budget id and its codigo_unico, both passed in as strings rather than as a Producto.
 * getParams adds these two keys after the four shared base fields. The listener then receives
 * either a Gson-parsed PresupuestoProductoEliminarResponse or the IOException with its response
 * code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PresupuestoProductoEliminarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoProductoEliminarRequest extends SMRequest {

    private User mUser;
    private String mPresupuestoId;
    private String mCodigoUnico;
    private SMResponse<PresupuestoProductoEliminarResponse> mListener;

    public PresupuestoProductoEliminarRequest(User user, String presupuestoId, String codigoUnico, SMResponse<PresupuestoProductoEliminarResponse> listener){
        mUser = user;
        mPresupuestoId = presupuestoId;
        mCodigoUnico = codigoUnico;
        mListener = listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTO_PRODUCTO_BORRAR;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // HashMap accepts null values, so a null id or code is stored as it is rather than
        // rejected here.
        params.put("presupuesto_id", mPresupuestoId);
        params.put("codigo_unico", mCodigoUnico);

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        PresupuestoProductoEliminarResponse response = new Gson().fromJson(json, PresupuestoProductoEliminarResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        // The exception and code are passed on unchanged, and nothing here retries the request.
        mListener.onFailure(exception, responseCode);
    }
}
