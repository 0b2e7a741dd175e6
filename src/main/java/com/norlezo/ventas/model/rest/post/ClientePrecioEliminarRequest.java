/*
 * Deletes one client-specific product price, identified by a CUIT and a product code, and posts
 * these together with the shared session fields. The constructor only stores references. getParams
 * reads them when it runs, so changes made to the User after construction still reach the map.
 * success parses the reply into a ClientePrecioEliminarResponse with Gson, and failed forwards the
 * IOException. Both pass the caller's id unchanged to the one listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientePrecioEliminarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientePrecioEliminarRequest extends SMRequest {

    private User mUser;

    private String mCuit;

    private String mCodigoProducto;

    private SMResponse<ClientePrecioEliminarResponse> mListener;

    public ClientePrecioEliminarRequest(
            User user,
            String cuit,
            String codigoProducto,
            SMResponse<ClientePrecioEliminarResponse> listener
    ) {
        mUser = user;
        mCuit = cuit;
        mCodigoProducto = codigoProducto;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_CLIENTE_PRECIO_ELIMINAR;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        // mUser must be non-null here, or building the map throws NullPointerException.
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        // The session hash and database name are read from stored preferences each time the map is
        // built, not when the request is constructed.
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        map.put("cuit", mCuit);
        map.put("codigo_producto", mCodigoProducto);

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        ClientePrecioEliminarResponse clientePrecioEliminarResponse = gson.fromJson(response, ClientePrecioEliminarResponse.class);
        // If Gson cannot parse the body, JsonSyntaxException is thrown before this line, and this
        // method never calls onFailure for it.
        mListener.onSuccess(clientePrecioEliminarResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
