/*
 * Requests the received-messages list for a user with an optional read filter, and decodes the
 * reply into a MensajesResponse for the listener. The parameter set matches the sent-messages
 * request and differs only in the endpoint path. success parses the reply with Gson, and failed
 * forwards the IOException, both passing the serviceId.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajesRecibidosRequest extends SMRequest{
    private User mUser;
    private SMResponse<MensajesResponse> mListener;
    private String mLeido;

    public MensajesRecibidosRequest(User user,String leido, SMResponse<MensajesResponse> listener)
    {
        this.mUser = user;
        this.mLeido = leido;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJES_RECIBIDOS;
    }

    @Override
    protected Map<String, String> getParams() {

        // mUser must be non-null, as usuario is read directly.
        Map<String, String> params = new HashMap<>();
        params.put("usuario",mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash",StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // The filter key is left out whenever StringHelper.isEmpty treats mLeido as empty.
        if(!StringHelper.isEmpty(mLeido))
        {
            params.put("leido", mLeido);
        }

        // Putting "sistema" again replaces the earlier entry with the same value, so the map still
        // holds a single "sistema" key and the request is unchanged.
        params.put("sistema","ventas");

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json,int serviceId) {

        MensajesResponse mensajes_response = new Gson().fromJson(json, MensajesResponse.class);
        mListener.onSuccess(mensajes_response,serviceId);
    }

    @Override
    protected void failed(IOException error,int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
