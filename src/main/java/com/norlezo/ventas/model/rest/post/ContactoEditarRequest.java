/*
 * Sends changes to an existing contact to Service.WS_CONTACTO_MODIFICAR. The base keys are
 * followed by the contact's id and the other non-empty Contacto fields, and the reply is parsed
 * into a ContactoEditarResponse for the listener. The field mapping matches ContactoAgregarRequest
 * key for key, apart from the added id. I/O failures go to onFailure with their code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ContactoEditarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactoEditarRequest extends SMRequest {

    private User mUser;
    private SMResponse<ContactoEditarResponse> mListener;
    private Contacto mContacto;

    @Override
    protected String getPath() {
        return Service.WS_CONTACTO_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<String, String>();

        // mUser must be non-null, because usuario is read without a check.
        map.put("usuario" , mUser.usuario);
        map.put("sistema" , "ventas");
        map.put("hash" , StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database" , StorageHelper.getInstance().getPreferences("database"));

        // A null contact sends only the four base keys, with no id.
        if(mContacto != null){

            // The id is conditional like every other field, so an empty id means no id key is sent
            // at all.
            if(!StringHelper.isEmpty(mContacto.getId())){
                map.put("id" , mContacto.getId());
            }

            // The client CUIT is sent under cliente; like the rest, it is omitted when
            // StringHelper.isEmpty holds for it.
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

    public ContactoEditarRequest(User user, Contacto contacto, SMResponse<ContactoEditarResponse> listener) {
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

        // Gson returns null for an empty body, which reaches onSuccess unchanged; malformed JSON
        // throws JsonSyntaxException instead.
        ContactoEditarResponse contactoAgregarRequest = new Gson().fromJson(response , ContactoEditarResponse.class);

        mListener.onSuccess(contactoAgregarRequest , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        // On failure, the exception and code are forwarded without building a response.
        mListener.onFailure( ioe,code);
    }



}
