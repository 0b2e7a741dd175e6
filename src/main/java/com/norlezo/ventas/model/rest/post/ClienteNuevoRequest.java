/*
 * Sends a new client's data to the new-client service and passes the parsed NuevoClienteResponse
 * to a listener. The constructor keeps references to the user, the client and the listener.
 * getParams reads the client's fields only when it runs, and success or failed forward the result
 * with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.NuevoClienteResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request para agregar el cliente.
 *
 */

public class ClienteNuevoRequest extends SMRequest {

    private SMResponse<NuevoClienteResponse> mListener;
    private User mUser;
    private Cliente mCliente;


    public ClienteNuevoRequest(User user, Cliente cliente, SMResponse<NuevoClienteResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCliente = cliente;
    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NUEVO;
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

        //Datos recibidos para dar de alta el cliente.
        params.put("cuit", mCliente.getCuit());
        params.put("nombre", mCliente.getNombre());
        params.put("nombre_corto", mCliente.getNombre_corto());
        params.put("direccion", mCliente.getDireccion());
        params.put("direccion_entrega", mCliente.getDireccion_entrega());
        params.put("tipo_precio", mCliente.getTipo_precio());
        params.put("descuento", mCliente.getDescuento());
        // cuenta_corriente goes out as the raw text the Cliente holds, so "SI" stays "SI". The
        // modify request converts it to "1" or "0" instead.
        params.put("cuenta_corriente", mCliente.getCuenta_corriente());
        params.put("forma_pago", mCliente.getForma_pago());
        params.put("forma_entrega", mCliente.getForma_entrega());
        // Eleven client fields are sent. comentarios, herrajes and cortinas, which the modify
        // request includes, are not part of this map.
        params.put("tipo_venta", mCliente.getTipo_venta());

        return params;
    }

    @Override
    protected void success(String response, int id) {
        // Malformed JSON throws here, before onSuccess is called.
        NuevoClienteResponse changePass = new Gson().fromJson(response, NuevoClienteResponse.class);
        mListener.onSuccess(changePass, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
