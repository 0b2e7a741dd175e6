/*
 * Adds a follow-up note to a client through the notes-add service and passes the client's notes
 * reply to a listener. It sends the same fields as the plain note-add request: user data, hash,
 * database, cuit and five note fields. It targets WS_CLIENTE_NOTAS_AGREGAR and parses the reply as
 * ClienteNotasResponse, and results and IOExceptions reach the listener with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request para agregar una nota de seguimiento al cliente.
 *
 */
public class ClienteNotaSeguimientoAgregarRequest extends SMRequest {

    private SMResponse<ClienteNotasResponse> mListener;
    private User mUser;
    private Nota mNota;
    private String mCuit;


    /**
     * Unlike the modify request, no nota_id is sent; only the cuit says where the note goes.
     */
    public ClienteNotaSeguimientoAgregarRequest(User user, Nota nota, String cuit, SMResponse<ClienteNotasResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mNota = nota;
        this.mCuit = cuit;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NOTAS_AGREGAR;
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
        // The hash and database are read from stored preferences each time getParams runs, not
        // when the request is built.
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        //Nota ingresada
        params.put("cuit", mCuit);
        params.put("nota", mNota.getNota());
        params.put("administracion", mNota.getAdministracion());
        params.put("deposito", mNota.getDeposito());
        params.put("cliente", mNota.getCliente());
        params.put("alerta", mNota.getAlerta());


        return params;
    }

    @Override
    protected void success(String response, int id) {
        ClienteNotasResponse resp = new Gson().fromJson(response, ClienteNotasResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
