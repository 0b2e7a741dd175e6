/*
 * Sends a price for one product and client to the price-alta service and hands the parsed
 * ClientePrecioAltaResponse to a listener. All price data comes from the ClientePrecio passed in,
 * including the cuit, so no separate cuit argument is taken. success and failed forward the
 * outcome with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientePrecioAltaResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request para modificar/insertar un nuevo precio para el cliente.
 *
 */

public class ClientePrecioAltaRequest extends SMRequest {

    private SMResponse<ClientePrecioAltaResponse> mListener;
    private User mUser;
    private ClientePrecio mClientePrecio;


    /**
     * Keeps a reference to clientePrecio, whose getters are read only when getParams runs, so
     * edits made before then are the ones sent.
     */
    public ClientePrecioAltaRequest(User user, ClientePrecio clientePrecio, SMResponse<ClientePrecioAltaResponse> listener) {
        this.mUser = user;
        this.mClientePrecio = clientePrecio;
        this.mListener = listener;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_PRECIO_ALTA;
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

        // The map holds the four common fields and five price fields: cuit, codigo_producto,
        // tipo_precio, precio and descuento. A null getter value becomes a null map entry.
        params.put("cuit", mClientePrecio.getCuit());
        params.put("codigo_producto", mClientePrecio.getCodigo_producto());
        params.put("tipo_precio", mClientePrecio.getTipo_precio());
        params.put("precio", mClientePrecio.getPrecio());
        params.put("descuento", mClientePrecio.getDescuento());


        return params;
    }

    @Override
    protected void success(String response, int id) {
        // Parse errors from Gson propagate out before onSuccess is called.
        ClientePrecioAltaResponse resp = new Gson().fromJson(response, ClientePrecioAltaResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
