/*
 * Fetches a client's follow-up notes from the notes service and passes the parsed
 * ClienteNotasResponse to a listener. The map holds the four common fields plus the cuit. success
 * or failed forward the outcome with the request id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request con el listado de las notas de seguimiento del cliente.
 *
 */
public class ClienteNotasRequest extends SMRequest {

    private SMResponse<ClienteNotasResponse> mListener;
    private User mUser;
    private String mCuit;


    /**
     * cuit is stored as given and is not checked here; a null cuit is sent as a null map value.
     */
    public ClienteNotasRequest(User user, String cuit, SMResponse<ClienteNotasResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
        this.mCuit = cuit;

    }


    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NOTAS;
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
        // The hash and database come from stored preferences at the moment getParams runs.
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        //Cliente del cual se quieren ver sus notas.
        params.put("cuit", mCuit);


        return params;
    }

    @Override
    protected void success(String response, int id) {
        // The same response type is used by the follow-up note add, modify and delete requests.
        ClienteNotasResponse resp = new Gson().fromJson(response, ClienteNotasResponse.class);
        mListener.onSuccess(resp, id);

    }

    @Override
    protected void failed(IOException e, int id) {
        mListener.onFailure(e, id);
    }
}
