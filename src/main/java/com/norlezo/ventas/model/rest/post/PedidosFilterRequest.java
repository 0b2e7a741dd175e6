/*
 * Fetches one page of orders from Service.WS_PEDIDOS, narrowed by the values in a Filter.
 * getParams always sends the credentials, including the password, plus the stored hash, database
 * and paging numbers. It then adds each filter value only when it passes its own test: text fields
 * when non-empty, amounts and dates when they do not trim to "0.00", and flags only when they
 * equal "1". The reply is decoded with Gson into a PedidosResponse for the listener, and failures
 * are forwarded with their status code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidosFilterRequest extends SMRequest {
    private SMResponse<PedidosResponse> mListener;
    private User mUser;
    /**
     * Start and count are ints turned into text with String.valueOf. For example, start 40 and
     * count 20 go out as "40" and "20"; no range is checked.
     */
    private int mStart;
    private int mCount;
    private Filter mFilter;

    public PedidosFilterRequest(User user, Filter filter, int start, int count, SMResponse<PedidosResponse> listener) {
        mUser = user;
        mFilter = filter;
        mStart = start;
        mCount = count;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("password", mUser.password);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        map.put("record_start", String.valueOf(mStart));
        map.put("record_count", String.valueOf(mCount));

        // mFilter must be non-null by this point, since getCuit is called on it before any null
        // test further down.
        if (!StringHelper.isEmpty(mFilter.getCuit())) {
            map.put("cuit", mFilter.getCuit());
        }
        if (!StringHelper.isEmpty(mFilter.getEstado())) {
            map.put("estado", mFilter.getEstado());
        }

        // vendedor has no emptiness test, so the key is always present, even when the filter's
        // value is empty or null.
        map.put("vendedor", mFilter.getVendedor());

        if (!StringHelper.isEmpty(mFilter.getAnio())) {
            map.put("anio", mFilter.getAnio());
        }
        if (!StringHelper.isEmpty(mFilter.getMes())) {
            map.put("mes", mFilter.getMes());
        }

        // Montos
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getMonto_desde()) && !mFilter.getMonto_desde().trim().toUpperCase().equals("0.00")) {
                // Reached only for a non-empty amount that does not trim to "0.00". " 0.00 " is
                // dropped, while "150.00" is sent as typed, spaces included.
                map.put("monto_desde", mFilter.getMonto_desde());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getMonto_hasta()) && !mFilter.getMonto_hasta().trim().toUpperCase().equals("0.00")) {
            map.put("monto_hasta", mFilter.getMonto_hasta());
        }

        // Fechas
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_entrega_desde()) && !mFilter.getFecha_entrega_desde().trim().toUpperCase().equals("0.00")) {
            // Dates go through the same "0.00" test as amounts. Only a value that trims to exactly
            // "0.00" is held back, and any other non-empty string is sent unchanged.
            map.put("fecha_entrega_desde", mFilter.getFecha_entrega_desde());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_entrega_hasta()) && !mFilter.getFecha_entrega_hasta().trim().toUpperCase().equals("0.00")) {
            map.put("fecha_entrega_hasta", mFilter.getFecha_entrega_hasta());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_confirmado_desde()) && !mFilter.getFecha_confirmado_desde().trim().toUpperCase().equals("0.00")) {
            map.put("fecha_confirmado_desde", mFilter.getFecha_confirmado_desde());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_confirmado_hasta()) && !mFilter.getFecha_confirmado_hasta().trim().toUpperCase().equals("0.00")) {
            map.put("fecha_confirmado_hasta", mFilter.getFecha_confirmado_hasta());
        }


        // Flags de familia
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getTelas()) && mFilter.getTelas().compareTo("1") == 0) {
            // A family flag is added only when it equals "1", and its value is then "1". "0" or
            // any other text leaves the key out, so the map never carries a zero flag.
            map.put("telas", mFilter.getTelas());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getHerrajes()) && mFilter.getHerrajes().compareTo("1") == 0){
            map.put("herrajes", mFilter.getHerrajes());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getVerticales()) && mFilter.getVerticales().compareTo("1") == 0){
            map.put("verticales", mFilter.getVerticales());
        }

        // Otros
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getMuestras()) && mFilter.getMuestras().compareTo("1") == 0) {
            // muestras and devolucion follow the flag rule: present with "1", otherwise absent.
            map.put("muestras", mFilter.getMuestras());
        }
        if (mFilter != null && !StringHelper.isEmpty(mFilter.getDevolucion()) && mFilter.getDevolucion().compareTo("1") == 0) {
            map.put("devolucion", mFilter.getDevolucion());
        }

        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // Malformed JSON throws here, and neither listener callback runs.
        PedidosResponse response = new Gson().fromJson(responseBody, PedidosResponse.class);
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
