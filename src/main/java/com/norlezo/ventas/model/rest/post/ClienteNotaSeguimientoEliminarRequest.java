/*
 * Deletes a follow-up note through the notes-delete service and hands the parsed
 * ClienteNotasResponse to a listener. Only the note's id identifies what to delete; no cuit and no
 * note text is sent.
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
 * Request para eliminar la nota de seguimiento.
 *
 */
public class ClienteNotaSeguimientoEliminarRequest extends SMRequest {

    private SMResponse<ClienteNotasResponse> mListener;
    private User mUser;
    private Nota mNota;

    /**
     * Only nota.getId() is used, so a Nota carrying just its id is enough, but nota itself must be
     * non-null.
     */
    public ClienteNotaSeguimientoEliminarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mNota = nota;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NOTAS_ELIMINAR;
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

        //Nota id a eliminar
        params.put("nota_id", mNota.getId());

        // The map holds five entries: usuario, sistema, hash, database and nota_id.
        return params;
    }

    @Override
    protected void success(String response, int id) {
        // A JsonSyntaxException from bad JSON propagates out of success without the listener being
        // called.
        ClienteNotasResponse resp = new Gson().fromJson(response, ClienteNotasResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
