/*
 * Holds client search criteria, seven strings and one int, and carries them through an Android
 * Parcel. setClienteNombre also saves the name through StorageHelper under a fixed key. The
 * constructors and readFromParcel assign the field directly, so only an explicit setter call
 * updates that stored value.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.helper.StorageHelper;

public class FilterCliente implements Parcelable {

    private String vendedor;
    private String clienteNombre;
    private String cuit;
    private String soloHerrajes;
    private String soloTelas;
    /**
     * The only int field. It defaults to 0 and travels through writeInt and readInt in its own
     * slot, between soloTelas and clienteEstado.
     */
    private int changeSeller;
    private String clienteEstado;
    private String inactivo;

    public FilterCliente(Parcel p) {
        readFromParcel(p);
    }

    public FilterCliente() {
    }

    /**
     * Android finds this CREATOR by name to unparcel the type. It delegates to the Parcel
     * constructor.
     */
    public static final Creator<FilterCliente> CREATOR = new Creator<FilterCliente>() {
        public FilterCliente createFromParcel(Parcel in) {
            return new FilterCliente(in);
        }

        public FilterCliente[] newArray(int size) {
            return new FilterCliente[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * changeSeller is written as an int in sixth place. readFromParcel must use readInt at that
     * same point, or clienteEstado and inactivo would be read from the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendedor);
        dest.writeString(clienteNombre);
        dest.writeString(cuit);
        dest.writeString(soloHerrajes);
        dest.writeString(soloTelas);
        dest.writeInt(changeSeller);
        dest.writeString(clienteEstado);
        dest.writeString(inactivo);
    }

    /**
     * Assigns clienteNombre straight to the field, so unparceling leaves the stored preference as
     * it was.
     */
    private void readFromParcel(Parcel in) {
        vendedor = in.readString();
        clienteNombre = in.readString();
        cuit = in.readString();
        soloHerrajes = in.readString();
        soloTelas = in.readString();
        changeSeller = in.readInt();
        clienteEstado = in.readString();
        inactivo = in.readString();
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }


    public String getClienteNombre() {
        return clienteNombre;
    }

    /**
     * Writes the name to preferences under KEY_CLIENT_NAME_FILTERED before updating the field, so
     * each call replaces the previously stored name.
     */
    public void setClienteNombre(String clienteNombre) {
        StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", clienteNombre);
        this.clienteNombre = clienteNombre;
    }

    public String getSoloHerrajes() {
        return soloHerrajes;
    }

    public void setSoloHerrajes(String soloHerrajes) {
        this.soloHerrajes = soloHerrajes;
    }

    public String getSoloTelas() {
        return soloTelas;
    }

    public void setSoloTelas(String soloTelas) {
        this.soloTelas = soloTelas;
    }

    public int getChangeSeller() {
        return changeSeller;
    }

    public void setChangeSeller(int changeSeller) {
        this.changeSeller = changeSeller;
    }

    public String getClienteEstado() {
        return clienteEstado;
    }

    public void setClienteEstado(String clienteEstado) {
        this.clienteEstado = clienteEstado;
    }

    public String getInactivo() {
        return inactivo;
    }

    public void setInactivo(String inactivo) {
        this.inactivo = inactivo;
    }
}
