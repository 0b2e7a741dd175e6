/*
 * Builds the receipt-list query. The user, system, hash and database fields are always sent, and
 * each filter field is added only when it is set. getParams maps each Filter value to a server key
 * and chooses peso or dollar amount keys by currency. success parses the reply into
 * RecibosResponse for the listener, and failed forwards the IOException.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.RecibosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RecibosRequest extends SMRequest {
    private User mUser;
    private SMResponse<RecibosResponse> mListener;
    /**
     * May be null, in which case only the four session fields are sent.
     */
    private Filter mFilter;

    public RecibosRequest(User user, Filter filter, SMResponse<RecibosResponse> listener) {
        mUser = user;
        mFilter = filter;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        if (mFilter != null) {
            if (!StringHelper.isEmpty(mFilter.getCuit())) {
                params.put("cuit", mFilter.getCuit());
            }

            if (!StringHelper.isEmpty(mFilter.getFecha_desde())) {
                // Only the filter's start date is read, and it is sent under the plain key fecha.
                params.put("fecha", mFilter.getFecha_desde());
            }

            if (!StringHelper.isEmpty(mFilter.getNumero())) {
                params.put("numero", mFilter.getNumero());
            }

            // Currency "ARS" selects the monto keys, and an empty or any other currency falls to
            // the dolares keys below. An amount of exactly "0.00" counts as unset, and equal
            // bounds send one exact amount. For example, desde "250.00" with hasta "250.00" gives
            // monto=250.00, while desde "0.00" with hasta "500.00" gives only monto_hasta=500.00.
            if (!StringHelper.isEmpty(mFilter.getMoneda()) && mFilter.getMoneda().compareTo("ARS") == 0) {
                // The bounds are compared as strings, so "250" and "250.00" are treated as a
                // range, not as one amount.
                if (!StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().compareTo("0.00") != 0 && mFilter.getMonto_desde().equals(mFilter.getMonto_hasta())) {
                    params.put("monto", mFilter.getMonto_desde());
                } else {

                    if (!StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().compareTo("0.00") != 0) {
                        params.put("monto_desde", mFilter.getMonto_desde());
                    }

                    if (!StringHelper.isEmpty(mFilter.getMonto_hasta()) && mFilter.getMonto_hasta().compareTo("0.00") != 0) {
                        params.put("monto_hasta", mFilter.getMonto_hasta());
                    }
                }

            } else {
                // Same rules as the ARS branch but with dolares keys: desde "10.00" and hasta
                // "20.00" give dolares_desde=10.00 and dolares_hasta=20.00.
                if (!StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().compareTo("0.00") != 0 && mFilter.getMonto_desde().equals(mFilter.getMonto_hasta())) {
                    params.put("dolares", mFilter.getMonto_desde());
                } else {

                    if (!StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().compareTo("0.00") != 0) {
                        params.put("dolares_desde", mFilter.getMonto_desde());
                    }

                    if (!StringHelper.isEmpty(mFilter.getMonto_hasta()) && mFilter.getMonto_hasta().compareTo("0.00") != 0) {
                        params.put("dolares_hasta", mFilter.getMonto_hasta());
                    }
                }
            }

            if (!StringHelper.isEmpty(mFilter.getNumero())) {
                params.put("numero", mFilter.getNumero());
            }

            if (!StringHelper.isEmpty(mFilter.getVendedor()) &&
                    mFilter.getVendedor().toUpperCase().compareTo("TODOS") != 0) {
                params.put("usuario_alta", mFilter.getVendedor());
            }
        }

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json, int id) {
        RecibosResponse response = new Gson().fromJson(json, RecibosResponse.class);
        mListener.onSuccess(response, id);
    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);

    }
}
