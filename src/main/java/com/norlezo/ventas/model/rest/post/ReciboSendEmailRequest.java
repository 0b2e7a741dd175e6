/*
 * Builds the request that asks the receipt e-mail endpoint to send one receipt, identified by id
 * and number, to the given addresses. The constructor picks the debug address once. getParams
 * assembles the form fields from the user, the stored preferences and those values. success
 * decodes the reply with Gson into a PedidoSendEmailResponse and hands it to the listener, while
 * failed passes the IOException on unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoSendEmailResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReciboSendEmailRequest extends SMRequest{
    private User mUser;
    private String mEmails;
    private String mReciboId;
    private String mNumero;
    private SMResponse<PedidoSendEmailResponse> mListener;
    /**
     * Starts as a fixed fallback address and is replaced by the user's own e-mail when the user
     * has a non-empty one; it is read only in getParams, and only for the development database.
     */
    private String mEmailDebug;

    public ReciboSendEmailRequest(User user, String reciboId, String emails, String numero, SMResponse<PedidoSendEmailResponse> listener) {
        mUser = user;
        mEmails = emails;
        mReciboId = reciboId;
        mNumero = numero;
        mListener = listener;
        mEmailDebug = "debug.user@mail.example";
        if(mUser != null && !StringHelper.isEmpty(mUser.email)) {
            mEmailDebug = mUser.email;
        }
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_SEND_EMAIL;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // getParams dereferences mUser here, so although the constructor tolerates a null user,
        // sending the request needs a non-null one.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("id", mReciboId);
        params.put("numero", mNumero);
        // The addresses go through as the single string the caller passed; no splitting or
        // checking happens in this class.
        params.put("emails", mEmails);

        // The debug address is only sent when working against the development database
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) &&
                (StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0)) {
            params.put("email_debug", mEmailDebug);
        }

        return params;
    }

    @Override
    protected String getJson() {
        // Returns null; everything this request carries is in the map built by getParams.
        return null;
    }

    @Override
    protected void success(String json, int id) {
        PedidoSendEmailResponse response = new Gson().fromJson(json, PedidoSendEmailResponse.class);
        mListener.onSuccess(response, id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }
}
