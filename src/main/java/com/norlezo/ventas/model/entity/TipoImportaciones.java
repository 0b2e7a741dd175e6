/*
 * Holds three text values with getter and setter pairs and no other behaviour; each one starts
 * null.
 */
package com.norlezo.ventas.model.entity;

public class TipoImportaciones {
    private String despachoFormal,dHLExpress,muestra;

    public String getDespachoFormal() {
        return despachoFormal;
    }

    public void setDespachoFormal(String despachoFormal) {
        this.despachoFormal = despachoFormal;
    }

    /**
     * Introspection reports this property as DHLExpress while the field is dHLExpress, so mapping
     * by field and mapping by accessor use different keys.
     */
    public String getDHLExpress() {
        return dHLExpress;
    }

    public void setDHLExpress(String dHLExpress) {
        this.dHLExpress = dHLExpress;
    }

    public String getMuestra() {
        return muestra;
    }

    public void setMuestra(String muestra) {
        this.muestra = muestra;
    }
}
