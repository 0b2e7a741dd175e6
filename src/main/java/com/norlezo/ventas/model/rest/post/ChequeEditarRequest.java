/*
 * Sends every field of one Cheque to the edit endpoint and reports the parsed
 * ChequeEditarResponse. The Cheque passed to the constructor is kept by reference and read only
 * when getParams runs, so changes made to it before the request is built are what get sent.
 * Success and failure both go to the single listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ChequeEditarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChequeEditarRequest extends SMRequest {

    private User mUser;
    private Cheque mCheque;
    private SMResponse<ChequeEditarResponse> mListener;

    public ChequeEditarRequest(User user, Cheque cheque, SMResponse<ChequeEditarResponse> listener){
        mUser = user;
        mCheque = cheque;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUE_EDICION;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        data.put("usuario", mUser.usuario);
        // Like the CUIT lookup, this request also carries the user's password.
        data.put("password", mUser.password);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));

        // The id is turned to text with String.valueOf; the other fields are put as returned, with
        // no emptiness checks, so every key is present even when its value is null.
        data.put("id", String.valueOf(mCheque.getId()));
        data.put("monto", mCheque.getMonto());
        data.put("banco", mCheque.getBanco());
        data.put("sucursal", mCheque.getSucursal());
        data.put("serie", mCheque.getSerie());
        data.put("cuit", mCheque.getCuit());
        data.put("cliente", mCheque.getCliente());
        data.put("fecha_emision", mCheque.getFecha_emision());
        // The "fecha_pago" key carries the cheque's getFecha_cobro value.
        data.put("fecha_pago", mCheque.getFecha_cobro());
        data.put("poseedor", mCheque.getPoseedor());
        data.put("estado", mCheque.getEstado());
        data.put("operacion", mCheque.getOperacion());
        data.put("descripcion_uso", mCheque.getDescripcion_uso());
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // An empty body parses to null, which is passed on to onSuccess as is.
        ChequeEditarResponse fromJson = gson.fromJson(response, ChequeEditarResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
