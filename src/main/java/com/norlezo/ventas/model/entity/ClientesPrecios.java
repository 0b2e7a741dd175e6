/*
 * Carries a client's CUIT, name and special-price count between screens as a Parcelable, written
 * and read as three Strings in the same order.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client with the count of special prices it has, as text.
 */
public class ClientesPrecios implements Parcelable {

    private String cuit;
    private String nombre;
    /**
     * The count is text, for example "3", so a caller must parse it before using it as a number.
     */
    private String precios;

    public static final Creator<ClientesPrecios> CREATOR = new Creator<ClientesPrecios>() {
        @Override
        public ClientesPrecios createFromParcel(Parcel in) {
            return new ClientesPrecios(in);
        }

        @Override
        public ClientesPrecios[] newArray(int size) {
            return new ClientesPrecios[size];
        }
    };

    public ClientesPrecios(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.cuit);
        dest.writeString(this.nombre);
        dest.writeString(this.precios);
    }

    private void readFromParcel(Parcel in) {
        this.cuit = in.readString();
        this.nombre = in.readString();
        this.precios = in.readString();
    }

    public String getCuit() {
        return cuit;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecios() {
        return precios;
    }

    /**
     * This is the only setter, so the count is the one value that can change after the object is
     * read from a parcel; cuit and nombre keep the values that were read.
     */
    public void setPrecios(String precios) {
        this.precios = precios;
    }
}
