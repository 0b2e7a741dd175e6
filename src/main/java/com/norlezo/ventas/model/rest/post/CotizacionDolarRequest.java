/*
 * Requests the dollar exchange rate from Service.WS_COTIZACION_DOLAR. It sends only the four base
 * keys: usuario, sistema "ventas", and the stored hash and database. The listener receives either
 * the Gson-parsed CotizacionDolarResponse or the IOException with its code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CotizacionDolarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CotizacionDolarRequest extends SMRequest {

    private User mUser;
    private SMResponse<CotizacionDolarResponse> mListener;

    public CotizacionDolarRequest(User user, SMResponse<CotizacionDolarResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_COTIZACION_DOLAR;
    }

    @Override
    protected Map<String, String> getParams() {

        // A new map is built on each call, so the stored hash and database are read at request
        // time; mUser must not be null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        return map;

    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {
        // Gson returns null for an empty body, which is passed on as is; malformed JSON throws
        // before onSuccess.
        CotizacionDolarResponse cotizacionDolarResponse = new Gson().fromJson(response, CotizacionDolarResponse.class);
        mListener.onSuccess(cotizacionDolarResponse, code);
    }

    @Override
    protected void failed(IOException ioe, int code) {
        mListener.onFailure(ioe, code);
    }
}
