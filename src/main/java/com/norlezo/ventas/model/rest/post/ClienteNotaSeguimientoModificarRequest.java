/*
 * Updates an existing follow-up note through the notes-modify service and reports the parsed
 * ClienteNotasResponse to a listener. The note is identified by its id and every editable field is
 * sent again. The map therefore holds the four common fields plus six note fields.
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
 * Request para modificar la nota de seguimiento.
 *
 */
public class ClienteNotaSeguimientoModificarRequest extends SMRequest {

    private SMResponse<ClienteNotasResponse> mListener;
    private User mUser;
    private Nota mNota;

    /**
     * No cuit is taken; nota_id is the only key sent for the note.
     */
    public ClienteNotaSeguimientoModificarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mNota = nota;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NOTAS_MODIFICAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // user must be non-null, as usuario is read directly.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        //Nota ingresada
        params.put("nota_id", mNota.getId());
        // All five fields are sent as the Nota holds them when getParams runs, whether they
        // changed or not. A null getter value becomes a null map value.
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
