/*
 * Builds a paged query for product sale detail rows. The constructor stores the user, the paging
 * bounds, an optional filter and a callback. getParams turns them into a map of string form
 * fields, and success or failed passes the outcome to that callback. The session hash and database
 * name are read from StorageHelper preferences each time getParams runs, not at construction, so a
 * change between building the request and sending it is picked up.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.DetalleVentasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.FilterVentaProductoDetalle;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DetalleVentasRequest extends SMRequest {

    private User mUser;
    private SMResponse<DetalleVentasResponse> mListener;
    private FilterVentaProductoDetalle mFilter;
    /**
     * Paging values are kept as strings and sent unchanged as record_start and record_count;
     * nothing here checks that they are numeric.
     */
    private String mStart;
    private String mCount;

    public DetalleVentasRequest(User user, String start, String count, FilterVentaProductoDetalle filter, SMResponse<DetalleVentasResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mFilter = filter;
        this.mStart = start;
        this.mCount = count;
    }

    @Override
    protected String getPath() {
        return Service.WS_VENTAS_PRODUCTO_DETALLE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // mUser must be non-null, otherwise building the parameters throws NullPointerException.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("record_start", mStart);
        params.put("record_count", mCount);

        // A null filter sends only the base and paging fields. Each filter field is added only
        // when StringHelper.isEmpty reports it has content, so an unset filter adds no key at all.
        if (null != mFilter) {
            if (!StringHelper.isEmpty(mFilter.getCodigo_unico())) {
                params.put("codigo_unico", mFilter.getCodigo_unico());
            }
            if (!StringHelper.isEmpty(mFilter.getPeriodo())) {
                params.put("periodo", mFilter.getPeriodo());
            }
            if (!StringHelper.isEmpty(mFilter.getCategoria())) {
                params.put("categoria", mFilter.getCategoria());
            }
            if (!StringHelper.isEmpty(mFilter.getProveedor())) {
                params.put("proveedor", mFilter.getProveedor());
            }
            if (!StringHelper.isEmpty(mFilter.getDecorativas())) {
                params.put("decorativas", mFilter.getDecorativas());
            }
            if (!StringHelper.isEmpty(mFilter.getFecha_desde())) {
                params.put("fecha_desde", mFilter.getFecha_desde());
            }
            if (!StringHelper.isEmpty(mFilter.getFecha_hasta())) {
                params.put("fecha_hasta", mFilter.getFecha_hasta());
            }
            if (!StringHelper.isEmpty(mFilter.getVendedor())) {
                params.put("vendedor", mFilter.getVendedor());
            }
        }

        return params;
    }

    @Override
    protected void success(String data, int requestId) {
        // Gson maps the raw reply text onto DetalleVentasResponse. A body that is not valid JSON
        // throws here, and this method then never reaches the listener.
        DetalleVentasResponse response = new Gson().fromJson(data, DetalleVentasResponse.class);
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
