/*
 * Asks Service.WS_CONTACTOS for the contacts of one client and delivers them as a
 * ContactosEmailResponse. It uses the same path as the other contact queries but parses into a
 * different response type. The isRecibo flag passed to the constructor decides whether getParams
 * adds facturacion=1.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ContactosEmailResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactosEmailRequest extends SMRequest {

    private User mUser;
    private SMResponse<ContactosEmailResponse> mListener;
    private String mCliente_cuit;
    /**
     * Set once in the constructor; getParams adds the facturacion key only when this is true.
     */
    private boolean mIsRecibo ;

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
        // The CUIT is always put, even if null or empty, unlike the optional fields of the add and
        // edit requests.
        map.put("cliente" , mCliente_cuit);

        // When mIsRecibo is false, the key is absent rather than sent with another value.
        if(mIsRecibo){
            map.put("facturacion" , "1"); //esto me trae la lista de emails de facturacion
        }


        return map;
    }

    public ContactosEmailRequest(User user, String cliente_cuit , boolean isRecibo, SMResponse<ContactosEmailResponse> listener) {
        this.mUser = user;
        this.mCliente_cuit = cliente_cuit;
        this.mIsRecibo = isRecibo;
        this.mListener= listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {

        // Gson returns null for an empty body, so the listener may receive null.
        ContactosEmailResponse contactosEmailResponse = new Gson().fromJson(response , ContactosEmailResponse.class);

        mListener.onSuccess(contactosEmailResponse , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        // On failure, no parsing happens; the error and code are forwarded.
        mListener.onFailure( ioe,code);
    }



}
