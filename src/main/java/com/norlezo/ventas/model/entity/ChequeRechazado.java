/*
 * Plain bean of three strings, frente, dorso and banco, created empty and filled through setters.
 * Unlike Cheque, it does not implement Parcelable, so it cannot be written to a Parcel as it is.
 */
package com.norlezo.ventas.model.entity;

public class ChequeRechazado{

    private String frente;
    private String dorso;
    private String banco;

    /**
     * Leaves all three strings null.
     */
    public ChequeRechazado() {
    }

    public String getFrente() {
        return frente;
    }

    public void setFrente(String frente) {
        this.frente = frente;
    }

    public String getDorso() {
        return dorso;
    }

    public void setDorso(String dorso) {
        this.dorso = dorso;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }
}
