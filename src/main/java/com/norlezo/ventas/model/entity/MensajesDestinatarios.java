/*
 * Holds four lists of strings, each exposed through a getter and setter pair, with no logic of its
 * own.
 */
package com.norlezo.ventas.model.entity;

import java.util.List;

public class MensajesDestinatarios {

    /**
     * Each list starts as null, not empty, so callers must check for null before iterating. A
     * setter stores the caller's list reference, so later changes to that list show up through the
     * getter.
     */
    private List<String> deposito = null;
    private List<String> cordoba = null;
    private List<String> vendedores = null;
    private List<String> administracion = null;



    public List<String> getDeposito() {
        return deposito;
    }

    public void setDeposito(List<String> deposito) {
        this.deposito = deposito;
    }

    public List<String> getCordoba() {
        return cordoba;
    }

    public void setCordoba(List<String> cordoba) {
        this.cordoba = cordoba;
    }

    public List<String> getVendedores() {
        return vendedores;
    }

    public void setVendedores(List<String> vendedores) {
        this.vendedores = vendedores;
    }

    public List<String> getAdministracion() {
        return administracion;
    }

    public void setAdministracion(List<String> administracion) {
        this.administracion = administracion;
    }

}
