/*
 * Builds a paged, filtered cheque search. The constructor only stores the filter and paging
 * strings; getParams adds each filter under its own key only when it is non-empty, always adds the
 * record window, and then blanks a client value that duplicates the "cuit" one. The reply is
 * parsed with Gson into a ChequesResponse and handed to the listener, which also gets any failure.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ChequesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChequesRequest extends SMRequest {

    private User mUser;
    private String mSerie;
    private String mLibrador;
    private String mCuitCliente;
    private String mFechaCobroDesde;
    private String mBanco;
    private String mFechaCobroHasta;
    private String mMontoDesde;
    private String mMontoHasta;
    private String mCodigoOperacion;
    private String mEstado;
    private String mTenedor;
    private String mStart;
    private String mCount;
    private SMResponse<ChequesResponse> mListener;

    /**
     * The arguments are positional strings, so swapping two of them still compiles but sends each
     * value under the other's key.
     */
    public ChequesRequest(User user, String serie, String libraidor, String cuitCliente, String fechaCobroDesde,
                          String banco, String fechaCobroHasta, String montoDesde, String montoHasta,
                          String codigoOperacion, String estado, String tenedor,
                          String start, String count, SMResponse<ChequesResponse> listener){
        mUser = user;
        mSerie = serie;
        // The libraidor argument is stored in mLibrador and later sent under the "cuit" key.
        mLibrador = libraidor;
        mCuitCliente = cuitCliente;
        mFechaCobroDesde = fechaCobroDesde;
        mListener = listener;
        mBanco = banco;
        mFechaCobroHasta = fechaCobroHasta;
        mMontoDesde = montoDesde;
        mMontoHasta = montoHasta;
        mCodigoOperacion = codigoOperacion;
        mEstado = estado;
        mTenedor = tenedor;
        mStart = start;
        mCount = count;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUES;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        data.put("usuario", mUser.usuario);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Each filter is independent: an empty one is simply absent from the map, so a request
        // with every filter empty carries only the session fields and the record window.
        if(!StringHelper.isEmpty(mLibrador)){
            data.put("cuit", mLibrador);
        }

        if(!StringHelper.isEmpty(mSerie)){
            data.put("serie", mSerie);
        }

        if(!StringHelper.isEmpty(mCuitCliente)){
            data.put("cliente", mCuitCliente);
        }

        if(!StringHelper.isEmpty(mFechaCobroDesde)){
            data.put("fecha_cobro_desde", mFechaCobroDesde);
        }

        if(!StringHelper.isEmpty(mFechaCobroHasta)){
            data.put("fecha_cobro_hasta", mFechaCobroHasta);
        }

        if(!StringHelper.isEmpty(mBanco)){
            data.put("banco", mBanco);
        }

        if(!StringHelper.isEmpty(mMontoDesde)){
            data.put("monto_desde", mMontoDesde);
        }

        if(!StringHelper.isEmpty(mMontoHasta)){
            data.put("monto_hasta", mMontoHasta);
        }

        if(!StringHelper.isEmpty(mCodigoOperacion)){
            data.put("codigo_operacion", mCodigoOperacion);
        }

        if(!StringHelper.isEmpty(mEstado)){
            data.put("estado", mEstado);
        }

        if(!StringHelper.isEmpty(mTenedor)){
            data.put("tenedor", mTenedor);
        }

        // Unlike the filters, the paging keys are always present; for example start "0" and count
        // "20" give record_start=0 and record_count=20.
        data.put("record_start", String.valueOf(mStart));
        data.put("record_count", String.valueOf(mCount));

        // When the client value equals the "cuit" value, the client key is kept but blanked: with
        // both set to the same text, "cliente" becomes Constantes.EMPTY and only "cuit" filters.
        // Different values are both sent.
        if(!StringHelper.isEmpty(data.get("cliente")) && !StringHelper.isEmpty(data.get("cuit"))){

            if(data.get("cliente").compareTo(data.get("cuit"))==0){
                data.put("cliente", Constantes.EMPTY);
            }
        }

        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // An empty body parses to null and reaches onSuccess as null.
        ChequesResponse fromJson = gson.fromJson(response, ChequesResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
