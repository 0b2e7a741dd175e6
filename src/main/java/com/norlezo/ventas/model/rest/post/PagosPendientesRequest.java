/*
 * Fetches pending payments from Service.WS_PAGOS_PENDIENTES for the given user, with no filter or
 * paging parameters. The body carries only usuario, password, sistema, and the hash and database
 * preferences read when getParams runs. success parses the reply into a PagosPendientesResponse
 * with Gson and failed forwards the IOException; both call the listener, which must therefore be
 * non-null.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PagosPendientesRequest extends SMRequest {

    private User mUser;
    private SMResponse<PagosPendientesResponse> mListener;

    public PagosPendientesRequest(User user, SMResponse<PagosPendientesResponse> listener) {

        mUser = user;
        mListener = listener;

    }

    @Override
    protected String getPath() {
        return Service.WS_PAGOS_PENDIENTES;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();

        params.put("usuario", mUser.usuario);
        params.put("password", mUser.password);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected void success(String response, int code) {

        Gson gson = new Gson();
        // Gson returns null for an empty body. It throws JsonSyntaxException on malformed JSON,
        // and that exception escapes before onSuccess runs.
        PagosPendientesResponse pendientesResponse = gson.fromJson(response, PagosPendientesResponse.class);
        mListener.onSuccess(pendientesResponse, code);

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
