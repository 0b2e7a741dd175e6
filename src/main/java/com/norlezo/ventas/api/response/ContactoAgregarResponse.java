/*
 * Carries the outcome of adding a contact: the api value, an error string, the Contacto and
 * Cliente, a descriptive string and an int result, all set and read through plain accessors with
 * no logic.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;

public class ContactoAgregarResponse {

    private Api api;
    private String error;
    private Contacto contacto;
    private Cliente cliente;
    private String alta_descripcion;
    /**
     * Declared as int, not Integer, so it reads 0 whenever no value was set, and a real 0 cannot
     * be told apart from one that was never assigned.
     */
    private int contacto_agregado;


    public int getContacto_agregado() {
        return contacto_agregado;
    }

    public void setContacto_agregado(int contacto_agregado) {
        this.contacto_agregado = contacto_agregado;
    }

    public String getAlta_descripcion() {
        return alta_descripcion;
    }

    public void setAlta_descripcion(String alta_descripcion) {
        this.alta_descripcion = alta_descripcion;
    }

    /**
     * Returns the stored Contacto, which may be null even when getCliente is not, since the two
     * are set independently.
     */
    public Contacto getContacto() {
        return contacto;
    }

    public void setContacto(Contacto contacto) {
        this.contacto = contacto;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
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
