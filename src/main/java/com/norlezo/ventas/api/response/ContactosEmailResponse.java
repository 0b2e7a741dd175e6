/*
 * Holds a list of Contacto with api and error; the accessors store and return references directly,
 * with no copying or checks.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Contacto;

import java.util.List;

public class ContactosEmailResponse {

    private Api api;

    private String error;
    private List<Contacto> contactos;

    /**
     * Returns the stored list itself, which is null until setContactos runs.
     */
    public List<Contacto> getContactos() {
        return contactos;
    }

    public void setContactos(List<Contacto> contactos) {
        this.contactos = contactos;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
