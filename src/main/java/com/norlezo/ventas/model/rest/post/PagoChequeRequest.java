/*
 * Sends the details of a cheque payment, taken from a Pago and a type string, to the
 * WS_PAGO_CHEQUE endpoint and decodes the reply into a PedidoPagoResponse. getParams copies the
 * user's name and password, the stored hash and database name and each Pago field into form keys,
 * and may add a holder taken from the globally current user. success parses the reply with Gson
 * for onSuccess, and failed forwards the IOException to onFailure, both with the serviceId.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PagoChequeRequest extends SMRequest {

    private User mUser;
    private Pago mPago;
    private String mTipo;
    private SMResponse<PedidoPagoResponse> mListener;

    public PagoChequeRequest(User user, Pago pago, String tipo, SMResponse<PedidoPagoResponse> listener)
    {
        this.mUser = user;
        this.mPago = pago;
        this.mTipo = tipo;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PAGO_CHEQUE;
    }

    @Override
    protected Map<String, String> getParams() {

        // Both mUser and mPago must be non-null, because their fields and getters are read without
        // checks.
        Map<String, String> params = new HashMap<>();
        params.put("usuario",mUser.usuario);
        params.put("password",mUser.password);
        params.put("sistema","ventas");
        params.put("hash",StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The "fecha" key and the "fecha_pago" key below are both filled from getFecha_pago, so
        // they read the same getter.
        params.put("fecha", mPago.getFecha_pago());
        params.put("moneda", mPago.getMoneda());
        params.put("monto", mPago.getMonto());
        params.put("notas", mPago.getDescripcion());
        params.put("banco", mPago.getBanco());
        params.put("sucursal", mPago.getSucursal());
        params.put("serie", mPago.getSerie());
        params.put("cuit", mPago.getCuit());
        params.put("fecha_emision", mPago.getFecha_emision());
        params.put("fecha_pago", mPago.getFecha_pago());
        params.put("tipo", mTipo);
        params.put("cliente", mPago.getCuitCliente());
        params.put("cotizacion_dolar", mPago.getCotizacion_dolar());
        params.put("monto_usd", mPago.getMonto_usd());

        // The holder comes from UserController's current user, not from mUser. It is added only
        // when that user exists and StringHelper.isEmpty does not treat tenedor_default as empty;
        // otherwise the "poseedor" key is absent.
        if(UserController.getInstance().getUser()!=null && !StringHelper.isEmpty(UserController.getInstance().getUser().tenedor_default)) {
            params.put("poseedor", UserController.getInstance().getUser().tenedor_default);
        }


        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String json,int serviceId) {

        PedidoPagoResponse pedido_pago_response = new Gson().fromJson(json, PedidoPagoResponse.class);
        mListener.onSuccess(pedido_pago_response,serviceId);
    }

    @Override
    protected void failed(IOException error,int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
