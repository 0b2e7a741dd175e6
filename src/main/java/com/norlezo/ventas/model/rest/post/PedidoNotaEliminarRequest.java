/*
 * Deletes one order note through Service.WS_PEDIDO_NOTA_ELIMINAR. It takes a whole Nota, but
 * getParams uses only the note's id, alongside the user name, the fixed sistema value, and the
 * hash and database preferences. The reply is parsed into a PedidoNotaEliminarResponse with Gson
 * and given to the listener, while an IOException goes to onFailure.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoNotaEliminarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoNotaEliminarRequest extends SMRequest{

    private User mUser;
    private SMResponse<PedidoNotaEliminarResponse> mListener;
    private Nota mNota;

    public PedidoNotaEliminarRequest(User user, Nota nota, SMResponse<PedidoNotaEliminarResponse> listener){
        this.mUser = user;
        this.mListener = listener;
        this.mNota = nota;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NOTA_ELIMINAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The note id is the only item-specific field; no order id is sent with it.
        params.put("nota_id", mNota.getId());
        return params;
    }

    @Override
    protected void success(String response, int code) {
        Gson gson = new Gson();
        // An empty body gives null, and malformed JSON throws JsonSyntaxException before onSuccess
        // is reached.
        PedidoNotaEliminarResponse eliminarResponse = gson.fromJson(response, PedidoNotaEliminarResponse.class);
        mListener.onSuccess(eliminarResponse, code);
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
