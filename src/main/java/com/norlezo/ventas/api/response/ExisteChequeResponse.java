/*
 * Groups a Cheque, its ChequeRechazado record and a list of Nota with api and error for one lookup
 * result; all fields are set and read through plain accessors with no logic.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.ChequeRechazado;
import com.norlezo.ventas.model.entity.Nota;

import java.util.List;

public class ExisteChequeResponse {

    private Api api;
    /**
     * The error here is a String array, unlike the single String in the sibling responses, so
     * callers test it for null and for length rather than comparing text.
     */
    private String[] error;

    private Cheque cheque;
    private ChequeRechazado cheque_rechazado;
    private List<Nota> cheque_notas;




    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }

    public ChequeRechazado getCheque_rechazado() {
        return cheque_rechazado;
    }

    public void setCheque_rechazado(ChequeRechazado cheque_rechazado) {
        this.cheque_rechazado = cheque_rechazado;
    }

    /**
     * Returns the stored notes list itself, null until set; the list is not copied.
     */
    public List<Nota> getCheque_notas() {
        return cheque_notas;
    }

    public void setCheque_notas(List<Nota> cheque_notas) {
        this.cheque_notas = cheque_notas;
    }

    public String[] getError() {
        return error;
    }

    public void setError(String[] error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
