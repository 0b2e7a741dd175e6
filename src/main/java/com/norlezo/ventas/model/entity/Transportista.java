/*
 * Carries a client's carrier details between screens: two constructors build it from values, with
 * or without a stored id, and the Parcel constructor rebuilds it through readFromParcel, which
 * reads the fields in writeToParcel's order.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carrier of a client, passed between screens as a Parcelable. id is 0 for a carrier not yet saved.
 */
public class Transportista implements Parcelable {

    private long id;
    private String contacto;
    private String cuit;
    private String direccion;
    private String nombre;
    private String telefono;

    public static final Creator<Transportista> CREATOR = new Creator<Transportista>() {
        @Override
        public Transportista createFromParcel(Parcel in) {
            return new Transportista(in);
        }

        @Override
        public Transportista[] newArray(int size) {
            return new Transportista[size];
        }
    };

    /**
     * id is not set here, so it keeps the long default 0; all five parameters are Strings in the
     * order nombre, contacto, telefono, direccion, cuit, so swapped arguments still compile and
     * land in the wrong fields.
     */
    public Transportista(String nombre, String contacto, String telefono, String direccion, String cuit) {
        this.nombre = nombre;
        this.contacto = contacto;
        this.telefono = telefono;
        this.direccion = direccion;
        this.cuit = cuit;
    }

    /**
     * Same parameter order as the five-argument constructor, with the id placed first.
     */
    public Transportista(long id, String nombre, String contacto, String telefono, String direccion, String cuit) {
        this.id = id;
        this.nombre = nombre;
        this.contacto = contacto;
        this.telefono = telefono;
        this.direccion = direccion;
        this.cuit = cuit;
    }

    public Transportista(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeLong(this.id);
        // After the id, the strings go in field-declaration order (contacto, cuit, direccion,
        // nombre, telefono), not in the constructors' parameter order.
        dest.writeString(this.contacto);
        dest.writeString(this.cuit);
        dest.writeString(this.direccion);
        dest.writeString(this.nombre);
        dest.writeString(this.telefono);
    }

    /**
     * Sets every field, so a Parcel written by this class restores the id too, including 0.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.contacto = in.readString();
        this.cuit = in.readString();
        this.direccion = in.readString();
        this.nombre = in.readString();
        this.telefono = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getContacto() {
        return contacto;
    }

    public String getCuit() {
        return cuit;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }
}
