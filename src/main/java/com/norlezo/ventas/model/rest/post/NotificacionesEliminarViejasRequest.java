/*
 * Calls the WS_NOTIFICACIONES_ELIMINAR_VIEJAS endpoint for a user and parses the reply into a
 * NotificacionesEliminarViejasResponse. The only per-call data is the user name plus the stored
 * hash and database name. success decodes the reply with Gson and passes it to onSuccess, and
 * failed passes the IOException to onFailure, both with the serviceId.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionesEliminarViejasRequest extends SMRequest{
    private User mUser;
    private SMResponse<NotificacionesEliminarViejasResponse> mListener;

    public NotificacionesEliminarViejasRequest(User user,SMResponse<NotificacionesEliminarViejasResponse> listener)
    {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACIONES_ELIMINAR_VIEJAS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        // With a null user, no fields are added at all and an empty map is returned. This method
        // then does not throw, but no user, system, hash or database key is supplied.
        if(mUser!=null) {
            params.put("usuario", mUser.usuario);
            params.put("sistema", "ventas");
            params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
            params.put("database", StorageHelper.getInstance().getPreferences("database"));
        }
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json,int serviceId) {
        NotificacionesEliminarViejasResponse notificaciones_eliminar_viejas_response = new Gson().fromJson(json, NotificacionesEliminarViejasResponse.class);
        mListener.onSuccess(notificaciones_eliminar_viejas_response,serviceId);
    }

    @Override
    protected void failed(IOException error,int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
