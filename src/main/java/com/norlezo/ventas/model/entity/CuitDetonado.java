/*
 * Plain holder for three string fields, cuit, sacar_rechazados and no_aceptar, each with a getter
 * and setter. It does no parsing or validation, and all fields start null.
 */
package com.norlezo.ventas.model.entity;

public class CuitDetonado {

    private String cuit;
    private String sacar_rechazados;
    private String no_aceptar;

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getSacar_rechazados() {
        return sacar_rechazados;
    }

    public void setSacar_rechazados(String sacar_rechazados) {
        this.sacar_rechazados = sacar_rechazados;
    }

    public String getNo_aceptar() {
        return no_aceptar;
    }

    public void setNo_aceptar(String no_aceptar) {
        this.no_aceptar = no_aceptar;
    }
}
