package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Contacto;

import java.util.List;

/**
 * Contacts of a client, plus an error text.
 */
public class ContactosResponse {

    private List<Contacto> contactos;
    private String error;

    public List<Contacto> getContactos() {
        return contactos;
    }

    public String getError() {
        return error;
    }
}
