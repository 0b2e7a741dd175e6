/*
 * Queries the Service.WS_RIESGO_CREDITICIO endpoint with the session fields and, when a filter is
 * given, its seller and client values. success parses the reply into RiesgoCrediticioResponse for
 * the listener, and failed forwards the IOException unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.RiesgoCrediticioResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RiesgoCrediticioRequest extends SMRequest {
    private User mUser;
    private SMResponse<RiesgoCrediticioResponse> mListener;
    /**
     * May be null, which sends only the user, system, hash and database fields.
     */
    private Filter mFilter;

    public RiesgoCrediticioRequest(User user, Filter filter, SMResponse<RiesgoCrediticioResponse> listener) {
        mUser = user;
        mFilter = filter;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RIESGO_CREDITICIO;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        if (mFilter != null) {

            if (!StringHelper.isEmpty(mFilter.getVendedor())) {
                params.put("vendedor", mFilter.getVendedor());
            }

            if (!StringHelper.isEmpty(mFilter.getCliente())) {
                // The client value comes from getCliente, not from getCuit as in the other
                // filtered queries.
                params.put("cliente", mFilter.getCliente());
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
        RiesgoCrediticioResponse response = new Gson().fromJson(json, RiesgoCrediticioResponse.class);
        mListener.onSuccess(response, id);

    }

    @Override
    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex,id);
    }
}
