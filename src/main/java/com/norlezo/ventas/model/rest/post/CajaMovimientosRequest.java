/*
 * Queries Service.WS_CAJA_MOVIMIENTOS for a page of records, filtered by a MovimientoFiltro and
 * offset by mStart, and parses the reply into CajaMovimientosResponse. Only filters that carry a
 * value are sent, so the server sees just the criteria that were set.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CajaMovimientosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CajaMovimientosRequest extends SMRequest
{
    private SMResponse<CajaMovimientosResponse> mListener;

    private User mUser;

    /**
     * May be null, in which case only the session fields and paging are sent.
     */
    private MovimientoFiltro mFilters;
    /**
     * Offset sent as record_start. The page size is fixed at 50.
     */
    private int mStart;

    public CajaMovimientosRequest(User user, MovimientoFiltro filters, int start, SMResponse<CajaMovimientosResponse> listener)
    {
        super();

        mUser = user;
        mFilters = filters;
        mStart = start;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_CAJA_MOVIMIENTOS;
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");

        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));

        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Put even when null, because OkHttpRequestBuilder drops null values; without a filter, no
        // caja_id reaches the server.
        params.put("caja_id", mFilters != null ? mFilters.getCajaId() : null);

        if(mFilters != null)
        {
            // Text filters go out only when StringHelper.isEmpty is false, so blank fields are
            // left out of the query.
            if(!StringHelper.isEmpty(mFilters.getFechaDesde()))
            {
                params.put("fecha_desde", mFilters.getFechaDesde());
            }

            if(!StringHelper.isEmpty(mFilters.getFechaHasta()))
            {
                params.put("fecha_hasta", mFilters.getFechaHasta());
            }

            if(!StringHelper.isEmpty(mFilters.getUsuario_movimiento()))
            {
                params.put("usuario_movimiento", mFilters.getUsuario_movimiento());
            }

            if(!StringHelper.isEmpty(mFilters.getTipoMovimiento()))
            {
                params.put("tipo_movimiento", mFilters.getTipoMovimiento());
            }

            if(!StringHelper.isEmpty(mFilters.getNotas()))
            {
                params.put("notas", mFilters.getNotas());
            }

            if(!StringHelper.isEmpty(mFilters.getCliente()))
            {
                params.put("cliente", mFilters.getCliente());
            }

            if(!StringHelper.isEmpty(mFilters.getMoneda()))
            {
                params.put("moneda", mFilters.getMoneda());
            }

            // Amounts are skipped when null or exactly the string 0.00. The comparison is textual,
            // so 0 or 0.0 would still be sent as a filter.
            if(mFilters.getMontoDesde() != null && mFilters.getMontoDesde().compareTo("0.00") != 0)
            {
                params.put("monto_desde", mFilters.getMontoDesde());
            }

            if(mFilters.getMontoHasta() != null && mFilters.getMontoHasta().compareTo("0.00") != 0)
            {
                params.put("monto_hasta", mFilters.getMontoHasta());
            }

            if(mFilters.getMonto() != null && mFilters.getMonto().compareTo("0.00") != 0)
            {
                params.put("monto", mFilters.getMonto());
            }

            if(!StringHelper.isEmpty(mFilters.getPedido_id()))
            {
                params.put("pedido_id", mFilters.getPedido_id());
            }

        }

        // With mStart 100, the form carries record_start=100 and record_count=50.
        params.put("record_start", String.valueOf(mStart));
        params.put("record_count", "50");

        return params;
    }

    @Override
    protected void success(String response, int code)
    {
        Gson gson = new Gson();
        // Parsing happens in the callback, so a malformed body makes Gson throw before the
        // listener runs.
        CajaMovimientosResponse cajaMovimientosResponse = gson.fromJson(response, CajaMovimientosResponse.class);

        mListener.onSuccess(cajaMovimientosResponse, code);
    }

    @Override
    protected void failed(IOException exception, int code)
    {
        mListener.onFailure(exception, code);
    }

    @Override
    protected String getJson()
    {
        // No JSON body; the data travels as form params.
        return null;
    }
}
