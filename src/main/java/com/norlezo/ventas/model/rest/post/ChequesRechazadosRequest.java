/*
 * Queries rejected cheques, filtered by a seller or holder and an optional serie or client CUIT.
 * The constructor normalizes the seller value, getParams decides which key each filter goes under,
 * and success parses the reply with Gson into a ChequesRechazadosResponse for the listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ChequesRechazadosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChequesRechazadosRequest extends SMRequest {

    private User mUser;
    private String mVendedor;
    private String mSerie;
    private SMResponse<ChequesRechazadosResponse> mListener;

    public ChequesRechazadosRequest(User user, String vendedor, String serie, SMResponse<ChequesRechazadosResponse> listener){
        mUser = user;
        mVendedor = vendedor;
        mSerie = serie;
        mListener = listener;

        if(!StringHelper.isEmpty(mVendedor) && mVendedor.compareTo("TODOS")==0){
            mVendedor = "Todos";
        }
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUES_RECHAZADOS;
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

        // "Deposito" and "Oficina" are sent under "tenedor" with "vendedor" set to
        // Constantes.EMPTY. Any other value, including an empty one, goes under "vendedor".
        if(!StringHelper.isEmpty(mVendedor) && (mVendedor.compareTo("Deposito")==0 || mVendedor.compareTo("Oficina")==0)){
            data.put("tenedor", mVendedor);
            data.put("vendedor", Constantes.EMPTY);
        } else {
            data.put("vendedor", mVendedor);
        }

        if(!StringHelper.isEmpty(mSerie)){
            // An 11-character value is taken as a client CUIT
            if(mSerie.length()==11){
                // For example, an 11-character value is sent as "cliente", while an 8-character
                // one is sent as "serie"; only one of the two keys is ever set.
                data.put("cliente", mSerie);
            } else {
                data.put("serie", mSerie);
            }
        }

        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        ChequesRechazadosResponse fromJson = gson.fromJson(response, ChequesRechazadosResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
