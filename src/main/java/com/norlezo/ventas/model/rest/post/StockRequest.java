/*
 * Builds a filtered stock listing. The constructor keeps the user, an optional Filter and the
 * listener, and getParams turns the session data and each non-empty filter field into form fields.
 * success parses the reply with Gson into a StockResponse for the listener, and failed forwards
 * the IOException and code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.StockResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StockRequest extends SMRequest {

    private User mUser;
    private String mCodigo;
    private SMResponse<StockResponse> mListener;
    private Filter mFilter;

    public StockRequest(User user, Filter filter, SMResponse<StockResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mFilter = filter;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // A null Filter sends only the four session fields. Otherwise each filter value is added
        // only when StringHelper.isEmpty rejects it, so blank criteria are left out rather than
        // sent as empty strings.
        if(mFilter != null)
        {
            if(!StringHelper.isEmpty(mFilter.getCodigo()))
                params.put("codigo",mFilter.getCodigo());

            if(!StringHelper.isEmpty(mFilter.getProveedor()))
                params.put("proveedor",mFilter.getProveedor());

            if(!StringHelper.isEmpty(mFilter.getCategoria()))
                params.put("categoria",mFilter.getCategoria());

            if(!StringHelper.isEmpty(mFilter.getListado_de_categoria()))
                params.put("listado_de_categoria",mFilter.getListado_de_categoria());

            if(!StringHelper.isEmpty(mFilter.getListado_de_codigo_unico()))
                params.put("listado_de_codigo_unico",mFilter.getListado_de_codigo_unico());

            if(!StringHelper.isEmpty(mFilter.getOrden()))
                params.put("orden",mFilter.getOrden());

            // The solo_stock filter value travels under the key stock, not solo_stock. For
            // example, a Filter with codigo set and everything else empty yields the four session
            // fields plus codigo.
            if(!StringHelper.isEmpty(mFilter.getSolo_stock()))
                params.put("stock",mFilter.getSolo_stock());

        }

        return params;
    }

    @Override
    protected void success(String json, int code) {
        StockResponse result = new Gson().fromJson(json, StockResponse.class);
        mListener.onSuccess(result, code);
    }

    @Override
    protected void failed(IOException e, int code) {
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
