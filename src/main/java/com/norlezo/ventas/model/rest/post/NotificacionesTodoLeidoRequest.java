/*
 * Calls the WS_NOTIFICACIONES_TODO_LEIDO endpoint on behalf of a user and decodes the reply into a
 * NotificacionesTodoLeidoResponse. No item id or filter is sent, only the user name, the fixed
 * system name and the stored hash and database name. success parses the reply text with Gson
 * before calling onSuccess, and failed hands the IOException to onFailure, passing the serviceId
 * each time.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionesTodoLeidoRequest extends SMRequest{

    private User mUser;
    private SMResponse<NotificacionesTodoLeidoResponse> mListener;

    public NotificacionesTodoLeidoRequest(User user, SMResponse<NotificacionesTodoLeidoResponse> listener)
    {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACIONES_TODO_LEIDO;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        // A null user leaves the map empty and avoids a NullPointerException on usuario; the hash
        // and database values are read from storage only when a user is present.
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
    protected void success(String json, int serviceId) {

        NotificacionesTodoLeidoResponse notificaciones_todo_leido_response = new Gson().fromJson(json, NotificacionesTodoLeidoResponse.class);
        mListener.onSuccess(notificaciones_todo_leido_response,serviceId);
    }

    @Override
    protected void failed(IOException error, int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
