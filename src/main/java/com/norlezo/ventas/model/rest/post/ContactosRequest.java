/*
 * Searches contacts on Service.WS_CONTACTOS, optionally narrowed by a name. It sends the four base
 * keys plus nombre when one is given, then parses the reply with Gson into a ContactosResponse for
 * the listener. I/O failures go to onFailure with their code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactosRequest extends SMRequest {

    private User mUser;
    private SMResponse<ContactosResponse> mListener;
    private String mNombre;

    @Override
    protected String getPath() {
        return Service.WS_CONTACTOS;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<String, String>();

        // mUser must be non-null, because usuario is read without a check.
        map.put("usuario" , mUser.usuario);
        map.put("sistema" , "ventas");
        map.put("hash" , StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database" , StorageHelper.getInstance().getPreferences("database"));

        // An empty or null name leaves nombre out, so the request then carries only the four base
        // keys on the same path.
        if(!StringHelper.isEmpty(mNombre)){
            map.put("nombre" , mNombre);
        }


        return map;
    }

    public ContactosRequest(User user, String nombreContacto, SMResponse<ContactosResponse> listener) {
        this.mUser = user;
        this.mNombre = nombreContacto;
        this.mListener= listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {

        // An empty body yields null from Gson, and that null reaches onSuccess.
        ContactosResponse contactosResponse = new Gson().fromJson(response , ContactosResponse.class);

        mListener.onSuccess(contactosResponse , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        // On failure, the error and code are forwarded without building a response.
        mListener.onFailure( ioe,code);
    }



}
