/*
 * Updates the comments text of an order through Service.WS_PEDIDO_COMENTARIOS_MODIFICAR. The order
 * id and the text come from a PedidoNotasModificarRequestParams object. getParams flattens them
 * into form fields alongside the user name and the hash and database preferences. The reply is
 * parsed into a PedidoNotasModificarResponse with Gson and handed to the listener; an IOException
 * goes to onFailure instead.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.ventas.api.response.PedidoNotasModificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoComentariosModificarRequest extends SMRequest {

    private SMResponse<PedidoNotasModificarResponse> mListener;
    private User mUser;
    private PedidoNotasModificarRequestParams mParams;

    public PedidoComentariosModificarRequest(User user, PedidoNotasModificarRequestParams params, SMResponse<PedidoNotasModificarResponse> listener) {
        this.mListener = listener;
        this.mUser = user;
        this.mParams = params;
    }

    @Override
    protected String getPath() {

        return Service.WS_PEDIDO_COMENTARIOS_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // String.valueOf turns the id returned by getPedido_id into text, because the map holds
        // only strings.
        params.put("pedido_id", String.valueOf(mParams.getPedido_id()));
        // The value from getNotas is sent under the key comentarios. The two names differ, so
        // renaming either side must keep this mapping.
        params.put("comentarios", mParams.getNotas());

        return params;
    }

    @Override
    protected void success(String response, int code) {
        Gson gson = new Gson();
        // An empty body gives null here, and that null reaches the listener unchanged.
        PedidoNotasModificarResponse pedidoComentariosResponse = gson.fromJson(response, PedidoNotasModificarResponse.class);
        mListener.onSuccess(pedidoComentariosResponse, code);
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
