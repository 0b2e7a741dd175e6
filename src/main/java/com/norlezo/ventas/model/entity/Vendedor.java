/*
 * Moves a seller's two strings between screens as a Parcelable, reading them back through
 * readFromParcel in the order writeToParcel writes them.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Seller: login name (usuario) and display name.
 */
public class Vendedor implements Parcelable {

    private String nombre;
    private String usuario;

    /**
     * Found by name when unparcelling; newArray just allocates an empty array.
     */
    public static final Creator<Vendedor> CREATOR = new Creator<Vendedor>() {
        @Override
        public Vendedor createFromParcel(Parcel in) {
            return new Vendedor(in);
        }

        @Override
        public Vendedor[] newArray(int size) {
            return new Vendedor[size];
        }
    };

    public Vendedor(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.nombre);
        // nombre goes before usuario; swapping the order on one side only would silently exchange
        // the two values, since both are strings.
        dest.writeString(this.usuario);
    }

    private void readFromParcel(Parcel in) {
        this.nombre = in.readString();
        this.usuario = in.readString();
    }

    public String getNombre() {
        return nombre;
    }

    public String getUsuario() {
        return usuario;
    }
}
