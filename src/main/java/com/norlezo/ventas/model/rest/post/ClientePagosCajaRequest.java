/*
 * Asks the cash-payments service for one client's payments and hands the parsed
 * ClientePagosCajaResponse to a listener. getParams sends the four common fields plus the cuit.
 * success or failed forward the outcome with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientePagosCajaResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request con el listado de los pagos/caja del cliente.
 *
 */

public class ClientePagosCajaRequest extends SMRequest {

    private SMResponse<ClientePagosCajaResponse> mListener;
    private User mUser;
    private String mCuit;


    /**
     * Only references are stored and nothing is checked here. When getParams runs it reads
     * user.usuario, so user must be non-null.
     */
    public ClientePagosCajaRequest(User user, String cuit, SMResponse<ClientePagosCajaResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCuit = cuit;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTES_PAGO_CAJA;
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


        //Cliente del cual se quieren ver sus pagos.
        params.put("cuit", mCuit);


        // The client's id goes under the key cuit here, while the cheque-payments request sends it
        // under cliente.
        return params;
    }

    @Override
    protected void success(String response, int id) {
        // A JsonSyntaxException from bad JSON leaves the listener uncalled.
        ClientePagosCajaResponse resp = new Gson().fromJson(response, ClientePagosCajaResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
