/*
 * Requests an HTML rendering of a receipt by id from WS_RECIBO_HTML, using the common user,
 * sistema, hash and database parameters plus id. The reply text goes to the listener as it
 * arrives.
 */
package com.norlezo.ventas.model.rest.post;

import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request que solicita un html con el recibo
 */

public class ReciboHtmlRequest extends SMRequest {

    private User mUser;
    private String mId;
    private SMResponse<String> mListener;

    public ReciboHtmlRequest(User user, String id, SMResponse<String> listener) {
        mUser = user;
        mId = id;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_HTML;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The id is a string supplied by the caller and is sent without validation.
        map.put("id", mId);

        return map;
    }

    @Override
    protected void success(String body, int code) {
        // The body is passed on as raw text without JSON parsing, which is why the listener is
        // typed SMResponse<String>.
        mListener.onSuccess(body, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        // IO failures are forwarded with their code.
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
