/*
 * Sends a new budget's header to WS_PRESUPUESTO_NUEVO. The Presupuesto given to the constructor
 * supplies the client, email, price type and notes, which are added after the four shared base
 * fields. The reply is parsed with Gson into PresupuestoNuevoResponse for the listener. Unlike the
 * filter request, every field is put into the map whether or not it is empty.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PresupuestoNuevoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoNuevoRequest extends SMRequest {

    private User mUser;
    private Presupuesto mPresupuesto;
    private SMResponse<PresupuestoNuevoResponse> mListener;

    public PresupuestoNuevoRequest(User user, Presupuesto presupuesto, SMResponse<PresupuestoNuevoResponse> listener){
        mUser = user;
        mPresupuesto = presupuesto;
        mListener = listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTO_NUEVO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("cliente", mPresupuesto.getCliente());
        params.put("email", mPresupuesto.getEmail());
        params.put("tipo_precio", mPresupuesto.getTipo_precio());
        // The key sent is notas, but its value comes from getComentarios, so the parameter name
        // differs from the entity's field.
        params.put("notas", mPresupuesto.getComentarios());

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        // Parsing runs before the listener call, so a body Gson cannot read never reaches
        // onSuccess.
        PresupuestoNuevoResponse response = new Gson().fromJson(json, PresupuestoNuevoResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
