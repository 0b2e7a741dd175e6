/*
 * Queries the payment list at Service.WS_PAGOS with paging and optional filters taken from a
 * Filter. getParams always sends the credentials plus record_start and record_count. It then adds
 * each filter field only when that field carries a meaningful value, so a Filter with every field
 * empty yields an unfiltered page. The Gson-parsed PagosResponse or the IOException goes to the
 * listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PagosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PagosFilterRequest extends SMRequest {

    private User mUser;
    private SMResponse<PagosResponse> mListener;
    private Filter mFilter;
    /**
     * mStart and mCount are passed through unchanged as record_start and record_count; no range
     * check is done here.
     */
    private int mStart;
    private int mCount;

    public PagosFilterRequest(User user, Filter filter, int start, int count, SMResponse<PagosResponse> listener) {

        mUser = user;
        mFilter = filter;
        mStart = start;
        mCount = count;
        mListener = listener;

    }

    @Override
    protected String getPath() {
        return Service.WS_PAGOS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("record_start", String.valueOf(mStart));
        params.put("record_count", String.valueOf(mCount));

        if (!StringHelper.isEmpty(mFilter.getPedido_id())) {
            params.put("pedido_id", mFilter.getPedido_id());
        }
        if (!StringHelper.isEmpty(mFilter.getCuit())) {
            params.put("cuit", mFilter.getCuit());
        }
        if (!StringHelper.isEmpty(mFilter.getEstado()) && mFilter.getEstado().toUpperCase().compareTo("TODOS") != 0) {
            params.put("estado", mFilter.getEstado());
        }
        // Busqueda en base a informacion del usuario
        if (!StringHelper.isEmpty(mFilter.getVendedor()) && StringHelper.isEmpty(mFilter.getPedido_id()) && StringHelper.isEmpty(mFilter.getCuit())) {
            // This line is reached only when pedido_id and cuit are both empty, so a vendedor
            // value is dropped whenever an order id or CUIT filter is present.
            params.put("vendedor", mFilter.getVendedor());
        }

        // anio and mes are independent: either can be sent without the other.
        if (!StringHelper.isEmpty(mFilter.getAnio())) {
            params.put("anio", mFilter.getAnio());
        }

        if (!StringHelper.isEmpty(mFilter.getMes())) {
            params.put("mes", mFilter.getMes());
        }
        // A trimmed value of exactly "0.00" counts as no lower bound and is omitted. Other
        // spellings of zero, such as "0" or "0.0", are still sent, and the untrimmed original
        // value is what goes into the map.
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().trim().toUpperCase().compareTo("0.00") != 0) {
            params.put("monto_desde", mFilter.getMonto_desde());
        }
        // The upper bound follows the same rule: " 0.00 " is omitted, while "1500.00" is sent.
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getMonto_hasta()) && mFilter.getMonto_hasta().trim().toUpperCase().compareTo("0.00") != 0) {
            params.put("monto_hasta", mFilter.getMonto_hasta());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getTipo_pago())) {
            params.put("tipo_pago", mFilter.getTipo_pago());
        }

        return params;
    }

    @Override
    protected void success(String response, int code) {

        Gson gson = new Gson();
        // Gson gives null for an empty body; malformed JSON throws before onSuccess is called.
        PagosResponse pagosResponse = gson.fromJson(response, PagosResponse.class);
        mListener.onSuccess(pagosResponse, code);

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
