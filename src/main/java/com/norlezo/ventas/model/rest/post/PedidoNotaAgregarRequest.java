/*
 * Adds a note to an order through Service.WS_PEDIDO_NOTA_AGREGAR. It copies the fields of a Nota
 * into form parameters and delivers either the Gson-parsed PedidoNotaAgregarResponse or the
 * IOException to the listener. The Nota is read only when getParams runs, so any change made to it
 * between construction and that call is what gets sent.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoNotaAgregarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoNotaAgregarRequest extends SMRequest{

    private User mUser;
    private SMResponse<PedidoNotaAgregarResponse> mListener;
    private Nota mNota;

    public PedidoNotaAgregarRequest (User user, Nota nota, SMResponse<PedidoNotaAgregarResponse> listener){
        this.mUser = user;
        this.mListener = listener;
        this.mNota = nota;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NOTA_AGREGAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The order id is taken from getTabla_id.
        params.put("pedido_id", mNota.getTabla_id());
        params.put("nota", mNota.getNota());
        // administracion, deposito, cliente and alerta are copied exactly as the Nota returns
        // them, with no conversion or default applied here.
        params.put("administracion", mNota.getAdministracion());
        params.put("deposito", mNota.getDeposito());
        params.put("cliente", mNota.getCliente());
        params.put("alerta", mNota.getAlerta());
        return params;
    }

    @Override
    protected void success(String response, int code) {
        Gson gson = new Gson();
        // Gson yields null for an empty body, and malformed JSON throws before onSuccess is
        // called.
        PedidoNotaAgregarResponse agregarResponse = gson.fromJson(response, PedidoNotaAgregarResponse.class);
        mListener.onSuccess(agregarResponse, code);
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
