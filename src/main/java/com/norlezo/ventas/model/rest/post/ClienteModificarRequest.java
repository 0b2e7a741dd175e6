/*
 * Sends a client's edited data to the client-modify service and hands the parsed reply to a
 * listener. The constructor only stores the user, the client and the listener. getParams reads the
 * client's fields when it runs, and success or failed forward the outcome to that same listener
 * along with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ModificarClienteResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request para modificar el cliente.
 *
 */

public class ClienteModificarRequest  extends SMRequest {

    private SMResponse<ModificarClienteResponse> mListener;
    private User mUser;
    private Cliente mCliente;


    /**
     * Keeps references, not copies, so whatever the Cliente holds when getParams runs is what gets
     * sent.
     */
    public ClienteModificarRequest(User user, Cliente cliente, SMResponse<ModificarClienteResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCliente = cliente;
    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_MODIFICAR;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // user must be non-null because usuario is read directly. The session hash and database
        // name are read from stored preferences on each call, not at construction.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database",  StorageHelper.getInstance().getPreferences("database"));

        //Datos recibidos para modificar el cliente.
        params.put("cuit", mCliente.getCuit());
        params.put("nombre", mCliente.getNombre());
        params.put("nombre_corto", mCliente.getNombre_corto());
        params.put("direccion", mCliente.getDireccion());
        params.put("direccion_entrega", mCliente.getDireccion_entrega());
        params.put("tipo_precio", mCliente.getTipo_precio());
        params.put("descuento", mCliente.getDescuento());
        params.put("comentarios", mCliente.getComentarios());
        params.put("tipo_venta", mCliente.getTipo_venta());
        // getCuenta_corriente must not be null. Only the exact text "SI" becomes "1"; "NO", "si"
        // or an empty string all become "0". The new-client request sends this field without
        // converting it.
        params.put("cuenta_corriente", (mCliente.getCuenta_corriente().compareTo("SI") == 0 ? "1" : "0"));
        params.put("forma_pago", mCliente.getForma_pago());
        params.put("forma_entrega", mCliente.getForma_entrega());
        params.put("herrajes", String.valueOf(mCliente.getHerrajes()));
        params.put("cortinas", String.valueOf(mCliente.getCortinas()));

        return params;
    }

    @Override
    protected void success(String response, int id) {
        // Malformed JSON makes Gson throw JsonSyntaxException here, so onSuccess is not reached.
        ModificarClienteResponse changePass = new Gson().fromJson(response, ModificarClienteResponse.class);
        mListener.onSuccess(changePass, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
