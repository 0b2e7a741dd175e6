/*
 * Requests Service.WS_PEDIDOS_PAGOS_PENDIENTES. It sends the user name and password, the fixed
 * system, and the stored hash and database. A seller filter, a cuit and a sort order are each
 * added only when their condition holds. The reply is decoded with Gson into a
 * PedidosPagosPendientesResponse and given to the listener; errors are forwarded with their status
 * code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidosPagosPendientesRequest extends SMRequest {
    private SMResponse<PedidosPagosPendientesResponse> mListener;
    private User mUser;
    private String mCuit;
    private Filter mFilter;

    public PedidosPagosPendientesRequest(User user, String cuit, Filter filter, SMResponse<PedidosPagosPendientesResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mListener = listener;
        mFilter = filter;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDOS_PAGOS_PENDIENTES;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("password", mUser.password);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // vendedor is added only when the user's vendedor field is exactly 1, and its value is the
        // user's own name. Any other number, such as 0, omits the key.
        if(mUser.vendedor == 1) {
            map.put("vendedor", mUser.usuario);
        }
        // cuit comes from the constructor argument, not from the Filter, and is skipped when
        // StringHelper reports it empty.
        if (!StringHelper.isEmpty(mCuit)) {
            map.put("cuit", mCuit);
        }

        // The Filter may be null here. Only its ordering value is read, and it is sent under the
        // key ordenar_por.
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getOrden())) {
            map.put("ordenar_por", mFilter.getOrden());
        }


        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // A new Gson per call; malformed JSON throws before onSuccess.
        PedidosPagosPendientesResponse response = new Gson().fromJson(responseBody, PedidosPagosPendientesResponse.class);
        mListener.onSuccess(response, statusCode);
    }

    @Override
    protected void failed(IOException err, int statusCode) {
        mListener.onFailure(err, statusCode);
    }

    //* No hay coontenido, es un post!
    @Override
    protected String getJson() {
        return null;
    }
}
