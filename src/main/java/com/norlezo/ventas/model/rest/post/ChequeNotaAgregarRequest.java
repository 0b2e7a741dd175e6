/*
 * Adds a note to a cheque: the constructor takes the cheque id and note text, getParams sends them
 * with the session fields, and the reply is parsed with Gson into a ChequeNotaAgregarResponse for
 * the listener. getJson returns null, so nothing goes in a JSON body.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ChequeNotaAgregarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChequeNotaAgregarRequest extends SMRequest {
    
    private User mUser;
    private String mChequeId;
    private String mNota;
    private SMResponse<ChequeNotaAgregarResponse> mListener;

    public ChequeNotaAgregarRequest(User user, String cheque_id, String nota, SMResponse<ChequeNotaAgregarResponse> listener){
        mUser = user;
        mChequeId = cheque_id;
        mNota = nota;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUE_NOTA_AGREGAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        data.put("usuario", mUser.usuario);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Both values are put without checks, so an empty note is sent exactly as given.
        data.put("cheque_id", mChequeId);
        data.put("nota", mNota);
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // A reply that is not valid JSON makes Gson throw here, before the listener is called; an
        // empty reply gives null instead.
        ChequeNotaAgregarResponse fromJson = gson.fromJson(response, ChequeNotaAgregarResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
