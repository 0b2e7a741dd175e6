/*
 * Creates a carrier. getParams sends the shared session fields and the new Transportista's cuit,
 * name, contact, phone and address. success parses the JSON reply with Gson into a
 * TransporteNuevoResponse for the listener, and failed forwards the IOException and code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.TransporteNuevoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransporteNuevoRequest extends SMRequest {

    private User mUser;
    private Transportista mTransportista;
    private SMResponse<TransporteNuevoResponse> mListener;

    public TransporteNuevoRequest(User user, Transportista transportista, SMResponse<TransporteNuevoResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mTransportista = transportista;
    }

    @Override
    protected String getPath() {
        return Service.WS_TRANSPORTE_NUEVO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // No transporte_id is sent for a new carrier; cuit is sent instead, and
        // TransporteModificarRequest leaves cuit out.
        params.put("cuit", mTransportista.getCuit());
        // Each field is put unconditionally, so the Transportista must be non-null when getParams
        // runs, and empty values go to the server as they are.
        params.put("nombre", mTransportista.getNombre());
        params.put("contacto", mTransportista.getContacto());
        params.put("telefono", mTransportista.getTelefono());
        params.put("direccion", mTransportista.getDireccion());

        return params;
    }

    @Override
    protected void success(String json, int code) {
        TransporteNuevoResponse result = new Gson().fromJson(json, TransporteNuevoResponse.class);
        mListener.onSuccess(result, code);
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
