/*
 * Builds the form fields for a note-update call and turns the reply into a
 * PedidoNotaModificarResponse for the listener. The constructor only stores the user, the Nota and
 * the listener. getParams reads them when it runs, together with the session hash and database
 * name from StorageHelper. So the values sent are the ones current at that moment, not at
 * construction.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoNotaModificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoNotaModificarRequest extends SMRequest {

    private User mUser;
    private SMResponse<PedidoNotaModificarResponse> mListener;
    private Nota mNota;

    public PedidoNotaModificarRequest(User user, Nota nota,SMResponse<PedidoNotaModificarResponse> listener) {
        mUser = user;
        mListener = listener;
        mNota = nota;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NOTA_MODIFICAR;
    }

    @Override
    protected String getJson() {
        // No JSON body is built; every value this request carries goes into the map from
        // getParams.
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // Four session keys come first, then six fields copied from the Nota. HashMap accepts null
        // values, so a getter that returns null still adds its key, with null.
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("nota_id", mNota.getId());
        map.put("nota", mNota.getNota());
        map.put("administracion", mNota.getAdministracion());
        map.put("deposito", mNota.getDeposito());
        map.put("cliente", mNota.getCliente());
        map.put("alerta", mNota.getAlerta());

        return map;
    }

    @Override
    protected void success(String json, int code) {
        // Gson returns null for an empty body, so onSuccess can receive null. A malformed body
        // throws JsonSyntaxException before the listener is called.
        PedidoNotaModificarResponse response = new Gson().fromJson(json, PedidoNotaModificarResponse.class);
        mListener.onSuccess(response, code);
    }

    @Override
    protected void failed(IOException error, int code) {
        mListener.onFailure(error, code);
    }
}
