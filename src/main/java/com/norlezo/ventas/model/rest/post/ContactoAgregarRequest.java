/*
 * Sends a new contact to Service.WS_CONTACTO_AGREGAR. getParams joins the four base keys with
 * whichever Contacto fields are non-empty, and the reply is parsed into a ContactoAgregarResponse
 * for the listener. Unlike ContactoEditarRequest, no id key is ever put. Failures skip parsing and
 * go directly to onFailure with their code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ContactoAgregarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactoAgregarRequest extends SMRequest {

    private User mUser;
    private SMResponse<ContactoAgregarResponse> mListener;
    private Contacto mContacto;

    @Override
    protected String getPath() {
        return Service.WS_CONTACTO_AGREGAR;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<String, String>();

        // mUser must be non-null, because usuario is read directly.
        map.put("usuario" , mUser.usuario);
        map.put("sistema" , "ventas");
        map.put("hash" , StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database" , StorageHelper.getInstance().getPreferences("database"));

        // With a null contact, only the four base keys are sent.
        if(mContacto != null){


            // Each field is optional and is left out of the map when StringHelper.isEmpty holds
            // for it; the client CUIT goes under the key cliente rather than cuit.
            if(!StringHelper.isEmpty(mContacto.getCliente_cuit())){
                map.put("cliente" , mContacto.getCliente_cuit());
            }

            if(!StringHelper.isEmpty(mContacto.getApellido())){
                map.put("apellido" , mContacto.getApellido());
            }

            if(!StringHelper.isEmpty(mContacto.getNombre())){
                map.put("nombre" , mContacto.getNombre());
            }


            if(!StringHelper.isEmpty(mContacto.getEmail())){
                map.put("email" , mContacto.getEmail());
            }

            if(!StringHelper.isEmpty(mContacto.getFijo())){
                map.put("fijo" , mContacto.getFijo());
            }



            if(!StringHelper.isEmpty(mContacto.getCelular())){
                map.put("celular" , mContacto.getCelular());
            }


            if(!StringHelper.isEmpty(mContacto.getCargo())){
                map.put("cargo" , mContacto.getCargo());
            }

            // The key is notas, although the getter is getNota.
            if(!StringHelper.isEmpty(mContacto.getNota())){
                map.put("notas" , mContacto.getNota());
            }



            // Facturacion, entregas and avisos follow the same rule: each is put only when
            // non-empty, under a key equal to its own name.
            if(!StringHelper.isEmpty(mContacto.getFacturacion())){
                map.put("facturacion" , mContacto.getFacturacion());
            }

            if(!StringHelper.isEmpty(mContacto.getEntregas())){
                map.put("entregas" , mContacto.getEntregas());
            }



            if(!StringHelper.isEmpty(mContacto.getAvisos())){
                map.put("avisos" , mContacto.getAvisos());
            }



        }


        return map;
    }

    public ContactoAgregarRequest(User user, Contacto contacto, SMResponse<ContactoAgregarResponse> listener) {
        this.mUser = user;
        this.mContacto = contacto;
        this.mListener= listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {

        // Gson returns null for an empty body, so onSuccess can receive null; malformed JSON
        // throws before the listener is reached.
        ContactoAgregarResponse contactoAgregarRequest = new Gson().fromJson(response , ContactoAgregarResponse.class);

        mListener.onSuccess(contactoAgregarRequest , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        // No parsing happens on failure; the exception and code are forwarded as received.
        mListener.onFailure( ioe,code);
    }



}
