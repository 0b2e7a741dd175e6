/*
 * Builds a catalog request on top of SMRequest: getPath names the endpoint, getParams fills the
 * form fields from the user and stored preferences, and success turns the reply text into a
 * CatalogoResponse with Gson before handing it to the listener. getJson returns null, so the
 * request carries parameters only, and failures pass straight through failed to the same listener.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CatalogoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CatalogoRequest extends SMRequest {

    private User mUser;
    private String mCategoriaId;
    private String mCatalogoCodigo;
    private SMResponse<CatalogoResponse> mListener;

    public CatalogoRequest(User user, String categoriaId, String catalogoCodigo, SMResponse<CatalogoResponse> listener){
        mUser = user;
        mListener = listener;
        mCategoriaId = categoriaId;
        mCatalogoCodigo = catalogoCodigo;
    }

    @Override
    protected String getPath() {
        return Service.WS_CATALOGO;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        // "hash" and "database" are read from StorageHelper each time this runs, so values stored
        // after construction still reach the request.
        Map<String, String> data = new HashMap<>();
        data.put("usuario", mUser.usuario);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));

        // The code and category filters are optional; an empty value leaves its key out of the map
        // instead of sending it blank.
        if(!StringHelper.isEmpty(mCatalogoCodigo)){
            data.put("codigo", mCatalogoCodigo);
        }
        if(!StringHelper.isEmpty(mCategoriaId)){
            data.put("categoria", mCategoriaId);
        }
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {
        Gson gson = new Gson();
        CatalogoResponse fromJson = gson.fromJson(response, CatalogoResponse.class);
        // Gson yields null for an empty body; putting a fresh CatalogoResponse in its place means
        // the listener never receives null here.
        fromJson = fromJson == null ? new CatalogoResponse() : fromJson;
        mListener.onSuccess(fromJson, responseCode);
    }

    @Override
    protected void failed(IOException e, int responseCode) {
        mListener.onFailure(e, responseCode);
    }
}
