/*
 * Posts an order id and a string of e-mail addresses to Service.WS_PEDIDO_SEND_EMAIL, together
 * with the user name, fixed system, stored hash and database. The reply is decoded with Gson into
 * a PedidoSendEmailResponse and given to the listener; failures are forwarded unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PedidoSendEmailResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoSendEmailRequest extends SMRequest {
    private SMResponse<PedidoSendEmailResponse> mListener;
    private User mUser;
    private String mEmails;
    private String mPedidoId;
    private String mEmailDebug;

    /**
     * Argument order is user, order id, then e-mails. Both ids are plain Strings, so swapping them
     * compiles and sends the wrong values.
     */
    public PedidoSendEmailRequest(User user, String pedidoId, String emails, SMResponse<PedidoSendEmailResponse> listener) {
        mUser = user;
        mEmails = emails;
        mPedidoId = pedidoId;
        mListener = listener;
        mEmailDebug = "debug.user@mail.example";
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_SEND_EMAIL;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("pedido_id",mPedidoId);
        // The e-mail string is sent exactly as given. Nothing here splits, trims or checks it.
        map.put("emails",mEmails);

        return map;
    }

    @Override
    protected void success(String responseBody, int statusCode) {
        // Invalid JSON throws inside fromJson, so onSuccess is only reached with a decoded object.
        PedidoSendEmailResponse response = new Gson().fromJson(responseBody, PedidoSendEmailResponse.class);
        mListener.onSuccess(response, statusCode);
    }

    @Override
    protected void failed(IOException err, int statusCode) {
        mListener.onFailure(err, statusCode);
    }

    //* No hay coontenido, es un post!
    @Override
    protected String getJson() {
        return null;
    }
}
