/*
 * Posts a new note for a client to the note-add service and reports the parsed reply to a
 * listener. The note's fields come from the Nota passed in, and the client comes from a separate
 * cuit argument. success and failed both forward the request id unchanged.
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

/**
 * Request para agregar una nota al cliente.
 *
 */
public class ClienteNotaAgregarRequest extends SMRequest {

    private SMResponse<PedidoNotaAgregarResponse> mListener;
    private User mUser;
    private Nota mNota;
    private String mCuit;


    /**
     * cuit is taken apart from the Nota, so the caller decides which client the note is attached
     * to.
     */
    public ClienteNotaAgregarRequest(User user, Nota nota, String cuit, SMResponse<PedidoNotaAgregarResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mNota = nota;
        this.mCuit = cuit;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NOTA_AGREGAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        //Nota ingresada
        params.put("cuit", mCuit);
        // The Nota getters are read when getParams runs. HashMap accepts null values, so an unset
        // note field is stored as a null entry rather than skipped.
        params.put("nota", mNota.getNota());
        params.put("administracion", mNota.getAdministracion());
        params.put("deposito", mNota.getDeposito());
        params.put("cliente", mNota.getCliente());
        params.put("alerta", mNota.getAlerta());


        return params;
    }

    @Override
    protected void success(String response, int id) {
        // The reply is parsed as PedidoNotaAgregarResponse. The follow-up note requests in this
        // package parse ClienteNotasResponse instead.
        PedidoNotaAgregarResponse resp = new Gson().fromJson(response, PedidoNotaAgregarResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
