/*
 * Requests the details of one payment, by id, from Service.WS_PAGO_INFO and delivers either the
 * Gson-parsed PagoInfoResponse or the IOException to the listener given at construction. Unlike
 * the cash payment request, it sends no password: only the user name, plus the hash and database
 * values read from StorageHelper when getParams runs.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PagoInfoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PagoInfoRequest extends SMRequest {

    private SMResponse<PagoInfoResponse> mListener;
    private User mUser;
    private String mPagoId;

    public PagoInfoRequest(User user, String pagoId, SMResponse<PagoInfoResponse> listener) {
        this.mListener = listener;
        this.mUser = user;
        this.mPagoId = pagoId;
    }

    @Override
    protected String getPath() {

        return Service.WS_PAGO_INFO;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // mPagoId goes in as given, with no emptiness check; a null id is stored in the HashMap as
        // a null value.
        params.put("pago_id", mPagoId);

        return params;
    }

    @Override
    protected void success(String response, int code) {

        Gson gson = new Gson();
        // An empty body yields null from Gson, and that null is passed on to onSuccess as is.
        PagoInfoResponse pagoInfoResponse = gson.fromJson(response, PagoInfoResponse.class);
        mListener.onSuccess(pagoInfoResponse, code);

    }

    @Override
    protected void failed(IOException error, int code) {

        mListener.onFailure(error, code);

    }

    @Override
    protected String getJson() {
        return null;
    }
}
