/*
 * Deletes a carrier. getParams sends the shared session fields and the Transportista's id as
 * transporte_id. success parses the JSON reply with Gson into a TransporteEliminarResponse for the
 * listener, and failed forwards the IOException and code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.TransporteEliminarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransporteEliminarRequest extends SMRequest {

    private User mUser;
    private Transportista mTransportista;
    private SMResponse<TransporteEliminarResponse> mListener;

    public TransporteEliminarRequest(User user, Transportista transportista, SMResponse<TransporteEliminarResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mTransportista = transportista;
    }

    @Override
    protected String getPath() {
        return Service.WS_TRANSPORTE_ELIMINAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // usuario, sistema, hash and database are the same session fields every request in this
        // package sends; hash and database come from stored preferences.
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Only the id identifies the carrier to delete, and the rest of the Transportista is not
        // sent. The id is converted with String.valueOf, so an id of 42 is sent as "42".
        params.put("transporte_id", String.valueOf(mTransportista.getId()));

        return params;
    }

    @Override
    protected void success(String json, int code) {
        TransporteEliminarResponse result = new Gson().fromJson(json, TransporteEliminarResponse.class);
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
