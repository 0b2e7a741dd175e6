/*
 * Queries expenses with an optional FilterCompra and returns the parsed GastosResponse to the
 * listener. getParams turns each non-empty filter field into a form parameter. A single date takes
 * precedence over a date range: when fecha is set, fecha_desde and fecha_hasta are not sent, even
 * if they are filled.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.GastosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GastosRequest extends SMRequest {

    private User mUser;
    private SMResponse<GastosResponse> mListener;
    private FilterCompra mFilters;

    /**
     * filters may be null; getParams then sends only the base fields.
     */
    public GastosRequest(User user, FilterCompra filters, SMResponse<GastosResponse> listener) {
        this.mUser = user;
        this.mFilters = filters;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GASTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Without a filter, the map holds only usuario, sistema, hash and database.
        if (null != mFilters) {

            // With fecha set and both range ends set, only fecha is sent. With fecha empty, each
            // range end is checked on its own, so a range with only one end sends just that key.
            if (!StringHelper.isEmpty(mFilters.getFecha())) {
                params.put("fecha", mFilters.getFecha());
            } else {
                if (!StringHelper.isEmpty(mFilters.getFecha_desde())) {
                    params.put("fecha_desde", mFilters.getFecha_desde());
                }
                if (!StringHelper.isEmpty(mFilters.getFecha_hasta())) {
                    params.put("fecha_hasta", mFilters.getFecha_hasta());
                }
            }
            if (!StringHelper.isEmpty(mFilters.getEmpresa())) {
                params.put("empresa", mFilters.getEmpresa());
            }
            // The amount bounds are independent of each other and of the dates, so either bound
            // can be sent alone.
            if (!StringHelper.isEmpty(mFilters.getMonto_desde())) {
                params.put("monto_desde", mFilters.getMonto_desde());
            }
            if (!StringHelper.isEmpty(mFilters.getMonto_hasta())) {
                params.put("monto_hasta", mFilters.getMonto_hasta());
            }
            if (!StringHelper.isEmpty(mFilters.getTipo_gasto())) {
                // getTipo_gasto is sent under the key gasto_tipo, the reverse word order of the
                // getter.
                params.put("gasto_tipo", mFilters.getTipo_gasto());
            }
            if (!StringHelper.isEmpty(mFilters.getGasto_codigo())) {
                params.put("gasto_codigo", mFilters.getGasto_codigo());
            }
            if (!StringHelper.isEmpty(mFilters.getPunto_venta())) {
                params.put("gasto_usuario", mFilters.getPunto_venta());
            }
        }

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // The reply text is parsed into GastosResponse and forwarded with the same requestId.
        GastosResponse response = new Gson().fromJson(data, GastosResponse.class);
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
