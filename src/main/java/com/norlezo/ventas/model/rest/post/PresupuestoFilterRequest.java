/*
 * Builds a filtered query for the WS_PRESUPUESTOS endpoint. The constructor stores a user, a
 * Filter and a listener, getParams turns them into a flat string map, and the success and failed
 * hooks pass the outcome to the listener. Every map holds four base fields: usuario, sistema fixed
 * to "ventas", and the stored "KEY_HASH" and "database" preferences. Each Filter field is added
 * only when StringHelper.isEmpty reports that it has a value. The reply is parsed into
 * PresupuestosResponse, the same type PresupuestosRequest uses for the same path.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PresupuestosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PresupuestoFilterRequest extends SMRequest {

    private User mUser;
    private Filter mFilter;
    private SMResponse<PresupuestosResponse> mListener;

    public PresupuestoFilterRequest(User user, Filter filter, SMResponse<PresupuestosResponse> listener){
        mUser = user;
        mFilter = filter;
        mListener = listener;
    }

    @Override
    protected String getJson() {
        // No JSON body is supplied, so getParams is the only request content this class provides.
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRESUPUESTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // mUser must be non-null, or reading usuario throws a NullPointerException. Both
        // preference values are read again on every call, so a newly stored value applies to the
        // next map built.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // mFilter must be non-null here. Empty fields are left out rather than sent as empty
        // values, so a Filter with only mes set to "3" yields five entries: the four base fields
        // plus mes.
        if(!StringHelper.isEmpty(mFilter.getCliente()))
            params.put("cliente", mFilter.getCliente());

        if(!StringHelper.isEmpty(mFilter.getVendedor()))
            params.put("vendedor", mFilter.getVendedor());

        if(!StringHelper.isEmpty(mFilter.getAnio()))
            params.put("anio", mFilter.getAnio());

        if(!StringHelper.isEmpty(mFilter.getMes()))
            params.put("mes", mFilter.getMes());

        if(!StringHelper.isEmpty(mFilter.getMonto_desde()))
            params.put("monto_desde", mFilter.getMonto_desde());

        if(!StringHelper.isEmpty(mFilter.getMonto_hasta()))
            params.put("monto_hasta", mFilter.getMonto_hasta());

        if(!StringHelper.isEmpty(mFilter.getFecha_desde()))
            params.put("fecha_desde", mFilter.getFecha_desde());

        if(!StringHelper.isEmpty(mFilter.getFecha_hasta()))
            params.put("fecha_hasta", mFilter.getFecha_hasta());

        if(!StringHelper.isEmpty(mFilter.getOrden()))
            params.put("orden", mFilter.getOrden());

        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        // A new Gson is built for each reply. If the body does not match PresupuestosResponse,
        // fromJson throws before onSuccess is reached.
        PresupuestosResponse response = new Gson().fromJson(json, PresupuestosResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        // The exception and response code are forwarded unchanged.
        mListener.onFailure(exception, responseCode);
    }
}
