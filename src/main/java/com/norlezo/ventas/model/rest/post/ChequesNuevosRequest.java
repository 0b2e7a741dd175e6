/*
 * Asks the new-cheques endpoint for its list using only the session fields, then parses the reply
 * with Gson into a ChequesNuevosResponse for the listener. There are no filters: getParams always
 * holds the same four keys, and getJson returns null.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ChequesNuevosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChequesNuevosRequest extends SMRequest {

    private User mUser;
    private SMResponse<ChequesNuevosResponse> mListener;

    public ChequesNuevosRequest(User user, SMResponse<ChequesNuevosResponse> listener){
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUES_NUEVOS;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        // "hash" and "database" come from StorageHelper when the map is built, not at
        // construction.
        data.put("usuario", mUser.usuario);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        // An empty body yields null, which goes to onSuccess unchanged; malformed JSON throws from
        // fromJson before the listener runs.
        ChequesNuevosResponse fromJson = gson.fromJson(response, ChequesNuevosResponse.class);

        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
