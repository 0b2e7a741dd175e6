/*
 * Updates an existing carrier. getParams sends the shared session fields, the carrier's id as
 * transporte_id, and its name, contact, phone and address. success parses the JSON reply with Gson
 * into a TransporteModificarResponse for the listener, and failed forwards the IOException and
 * code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.TransporteModificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransporteModificarRequest extends SMRequest {

    private User mUser;
    private Transportista mTransportista;
    private SMResponse<TransporteModificarResponse> mListener;

    public TransporteModificarRequest(User user, Transportista transportista, SMResponse<TransporteModificarResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mTransportista = transportista;
    }

    @Override
    protected String getPath() {
        return Service.WS_TRANSPORTE_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // transporte_id selects the record, so an id of 42 becomes "42". cuit is not among the
        // fields sent here, unlike in TransporteNuevoRequest.
        params.put("transporte_id", String.valueOf(mTransportista.getId()));
        // All four text fields are sent as the Transportista holds them, empty or not, with no
        // filtering, so the Transportista must be non-null when getParams runs.
        params.put("nombre", mTransportista.getNombre());
        params.put("contacto", mTransportista.getContacto());
        params.put("telefono", mTransportista.getTelefono());
        params.put("direccion", mTransportista.getDireccion());

        return params;
    }

    @Override
    protected void success(String json, int code) {
        TransporteModificarResponse result = new Gson().fromJson(json, TransporteModificarResponse.class);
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
