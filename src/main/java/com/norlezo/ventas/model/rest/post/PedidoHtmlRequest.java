/*
 * Asks Service.WS_PEDIDO_HTML for an order and passes the raw response text to the listener
 * without parsing it. The parameters are the user name, the fixed sistema value, the hash and
 * database preferences, and the order id under the key id.
 */
package com.norlezo.ventas.model.rest.post;

import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoHtmlRequest extends SMRequest {

    private User mUser;
    private String mId;
    private SMResponse<String> mListener;

    public PedidoHtmlRequest(User user, String id, SMResponse<String> listener) {
        this.mUser = user;
        this.mId = id;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_HTML;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // The order id travels under the plain key id, not pedido_id.
        params.put("id", mId);

        return params;
    }

    @Override
    protected void success(String response, int code) {
        // There is no Gson step here: the body string goes to onSuccess exactly as received, which
        // is why the listener type is SMResponse<String>.
        mListener.onSuccess(response, code);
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
