package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactosByClienteRequest extends SMRequest {

    private User mUser;
    private SMResponse<ContactosResponse> mListener;
    private String mCuit;

    @Override
    protected String getPath() {
        return Service.WS_CONTACTOS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario" , mUser.usuario);
        map.put("sistema" , "ventas");
        map.put("hash" , StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database" , StorageHelper.getInstance().getPreferences("database"));
        map.put("vendedor" , "Todos");
        // The CUIT is put without an empty check, so whatever the constructor received, null
        // included, becomes the cliente value.
        map.put("cliente" , mCuit);




        return map;
    }

    public ContactosByClienteRequest(User user, String cuit, SMResponse<ContactosResponse> listener) {
        this.mUser = user;
        this.mCuit = cuit;
        this.mListener= listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {

        // An empty body gives null from Gson, which is passed on to onSuccess.
        ContactosResponse contactosResponse = new Gson().fromJson(response , ContactosResponse.class);

        mListener.onSuccess(contactosResponse , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        mListener.onFailure( ioe,code);
    }



}
