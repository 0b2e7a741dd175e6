/*
 * Asks the WS_NOTIFICACIONES endpoint for a user's notifications, with an optional read filter and
 * the record_start and record_count values, and decodes the reply into a NotificacionesResponse.
 * The filter, start and count are fixed as strings at construction and put into the form fields
 * together with the user name and the stored hash and database name. success parses the reply text
 * with Gson and calls onSuccess; failed forwards the IOException to onFailure, both with the
 * serviceId.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionesRequest extends SMRequest{

    private User mUser;
    private String mLeido;
    private String mStart;
    private String mCount;
    private SMResponse<NotificacionesResponse> mListener;

    public NotificacionesRequest(User user, String leido, String start, String count, SMResponse<NotificacionesResponse> listener)
    {
        this.mUser = user;
        this.mLeido = leido;
        this.mStart = start;
        this.mCount = count;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACIONES;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        // A null user yields an empty map, so none of the keys below are included, not even the
        // record start and count.
        if(mUser!=null) {
            params.put("usuario", mUser.usuario);
            params.put("sistema", "ventas");
            params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
            params.put("database", StorageHelper.getInstance().getPreferences("database"));

            if(!StringHelper.isEmpty(mLeido))
            {
                params.put("leido", mLeido);
            }
            // Unlike leido, start and count are always added once a user is set, even when null,
            // because HashMap accepts null values. For example, start "0" and count "20" are put
            // in verbatim.
            params.put("record_start", mStart);
            params.put("record_count", mCount);
        }
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int serviceId) {

        NotificacionesResponse notificaciones_response = new Gson().fromJson(json, NotificacionesResponse.class);
        mListener.onSuccess(notificaciones_response,serviceId);
    }

    @Override
    protected void failed(IOException error, int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
