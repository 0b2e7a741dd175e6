/*
 * Asks the server whether a cheque already exists, identified by cuit, series, bank and cheque id,
 * and delivers the parsed ExisteChequeResponse to the listener. Every identifying field is put
 * into the map unconditionally, including null ones.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExisteChequeRequest extends SMRequest {

    private User mUser;
    private SMResponse<ExisteChequeResponse> mListener;
    private String mCuit;
    private String mSerie;
    private String mBanco;
    private String mChequeId;

    /**
     * The argument order is serie, banco, cuit, chequeId, which differs from the field order.
     * Swapping arguments at a call site would send values under the wrong keys without any error.
     */
    public ExisteChequeRequest(User user, String serie, String banco, String cuit, String chequeId, SMResponse<ExisteChequeResponse> listener) {
        this.mUser = user;
        this.mSerie = serie;
        this.mBanco = banco;
        this.mCuit = cuit;
        this.mChequeId = chequeId;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_EXISTE_CHEQUE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // None of these four identifiers is checked for emptiness, unlike the filtered requests
        // that use StringHelper.isEmpty.
        params.put("cuit", mCuit);
        params.put("serie", mSerie);
        params.put("banco", mBanco);
        // chequeId is sent under the key cheque_id.
        params.put("cheque_id", mChequeId);

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        ExisteChequeResponse response = new Gson().fromJson(data, ExisteChequeResponse.class);
        mListener.onSuccess(response, requestId);
    }

    @Override
    protected void failed(IOException e, int requestId) {
        mListener.onFailure(e, requestId);
    }

    @Override
    protected String getJson() {
        return null;
    }

}
