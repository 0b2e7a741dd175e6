/*
 * Holds six string values in getter and setter pairs, with no constructor logic and no Parcelable
 * support, so unlike the other entities here it cannot be put into a Parcel as is.
 */
package com.norlezo.ventas.model.entity;

public class ImportacionesEstados {

    /**
     * None of these is initialised, so each getter returns null until its setter runs; the setters
     * accept any string, including null, without checks.
     */
    private String nueva,pendienteDePago,enFabricacion,enCamino,despachoPendiente,cerrada;

    public String getNueva() {
        return nueva;
    }

    public void setNueva(String nueva) {
        this.nueva = nueva;
    }

    public String getPendienteDePago() {
        return pendienteDePago;
    }

    public void setPendienteDePago(String pendienteDePago) {
        this.pendienteDePago = pendienteDePago;
    }

    public String getEnFabricacion() {
        return enFabricacion;
    }

    public void setEnFabricacion(String enFabricacion) {
        this.enFabricacion = enFabricacion;
    }

    public String getEnCamino() {
        return enCamino;
    }

    public void setEnCamino(String enCamino) {
        this.enCamino = enCamino;
    }

    public String getDespachoPendiente() {
        return despachoPendiente;
    }

    public void setDespachoPendiente(String despachoPendiente) {
        this.despachoPendiente = despachoPendiente;
    }

    public String getCerrada() {
        return cerrada;
    }

    public void setCerrada(String cerrada) {
        this.cerrada = cerrada;
    }
}
