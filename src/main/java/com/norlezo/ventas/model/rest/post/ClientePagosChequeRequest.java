/*
 * Asks the cheque-payments service for one client's cheques and hands the parsed
 * ClientePagosChequeResponse to a listener. It follows the same steps as the cash-payments
 * request, apart from the endpoint. The difference is that the client id is sent under the key
 * cliente instead of cuit.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientePagosChequeResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request with the cheque payments of a client.
 */
public class ClientePagosChequeRequest extends SMRequest {

    private SMResponse<ClientePagosChequeResponse> mListener;
    private User mUser;
    private String mCuit;


    /**
     * cuit is stored unchecked and read only when getParams builds the map.
     */
    public ClientePagosChequeRequest(User user, String cuit, SMResponse<ClientePagosChequeResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCuit = cuit;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTES_PAGO_CHEQUE;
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
        // Hash and database are read from stored preferences at call time.
        params.put("database", StorageHelper.getInstance().getPreferences("database"));


        //Cliente del cual se quieren ver sus pagos con cheque.
        params.put("cliente", mCuit);


        return params;
    }

    @Override
    protected void success(String response, int id) {
        ClientePagosChequeResponse resp = new Gson().fromJson(response, ClientePagosChequeResponse.class);
        // The listener receives the parsed object and the same id that was given to success.
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
