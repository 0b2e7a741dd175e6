package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Contacto;

/**
 * Result of a contact edit: an int outcome (1 when modified) and the contact.
 */
public class ContactoEditarResponse {

    private int contacto_modificado;
    private Contacto contacto;
    private String error;

    public int getContacto_modificado() {
        return contacto_modificado;
    }

    public Contacto getContacto() {
        return contacto;
    }

    public String getError() {
        return error;
    }
}
