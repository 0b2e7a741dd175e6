/*
 * Sends an edited client price. Besides the shared session fields, it posts the CUIT, product
 * code, price type, price and discount taken from the given ClientePrecio. The constructor keeps
 * only a reference to that entity, and getParams reads its getters each time it runs, so edits
 * made after construction are included. success turns the reply into a
 * ClientePrecioModificarResponse with Gson, and failed forwards the IOException. Both pass the
 * caller's id to the same listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientePrecioModificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientePrecioModificarRequest extends SMRequest {

    private User mUser;

    private ClientePrecio mClientePrecio;

    private SMResponse<ClientePrecioModificarResponse> mListener;

    public ClientePrecioModificarRequest(
            User user,
            ClientePrecio clientePrecio,
            SMResponse<ClientePrecioModificarResponse> listener
    ) {
        mUser = user;
        mClientePrecio = clientePrecio;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_CLIENTE_PRECIO_MODIFICAR;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        // A null mUser makes this line throw NullPointerException before any parameter is sent.
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Values are copied unchanged as strings. A null getter result is stored as a null value,
        // which HashMap accepts.
        map.put("cuit", mClientePrecio.getCuit());
        map.put("codigo_producto", mClientePrecio.getCodigo_producto());
        map.put("tipo_precio", mClientePrecio.getTipo_precio());
        map.put("precio", mClientePrecio.getPrecio());
        map.put("descuento", mClientePrecio.getDescuento());

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        ClientePrecioModificarResponse clienteResponse = gson.fromJson(response, ClientePrecioModificarResponse.class);
        mListener.onSuccess(clienteResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
