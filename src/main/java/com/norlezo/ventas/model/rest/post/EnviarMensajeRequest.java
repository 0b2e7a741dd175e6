/*
 * Sends a message with recipient, subject and body to the messaging endpoint, and reports the
 * parsed EnviarMensajeResponse through the listener. The three message fields are copied into the
 * map as given, with no emptiness check, next to the user credentials and the stored session
 * values.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.EnviarMensajeResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EnviarMensajeRequest extends SMRequest {

    private User mUser;
    private SMResponse<EnviarMensajeResponse> mListener;
    private String mTo;
    private String mSubject;
    private String mBody;

    public EnviarMensajeRequest(User user, String to, String subject, String body, SMResponse<EnviarMensajeResponse> listener) {
        this.mUser = user;
        this.mTo = to;
        this.mSubject = subject;
        this.mBody = body;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_ENVIAR_MENSAJE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("password", mUser.password);
        params.put("sistema", "ventas");
        params.put("estado", "Entrega Pendiente");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Recipient, subject and body go out as para, titulo and texto. A null argument is stored
        // as a null value in the HashMap, not omitted.
        params.put("para", mTo);
        params.put("titulo", mSubject);
        params.put("texto", mBody);

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        EnviarMensajeResponse response = new Gson().fromJson(data, EnviarMensajeResponse.class);
        mListener.onSuccess(response, requestId);
    }

    /**
     * An I/O failure goes straight to the listener with the same requestId; nothing here retries
     * the request.
     */
    @Override
    protected void failed(IOException e, int requestId) {
        mListener.onFailure(e, requestId);
    }

    @Override
    protected String getJson() {
        return null;
    }

}
