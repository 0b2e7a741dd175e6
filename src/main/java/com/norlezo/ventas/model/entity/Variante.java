/*
 * Holds a pair of Strings that Android can write to and rebuild from a Parcel. The only
 * constructor takes a Parcel, so every instance here comes from CREATOR or from a direct call with
 * a Parcel positioned at a record.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Variante implements Parcelable {
    private String variante_nombre;
    private String variante_valor;

    public static final Parcelable.Creator<Variante> CREATOR = new Parcelable.Creator<Variante>() {
        public Variante createFromParcel(Parcel in) {
            return new Variante(in);
        }

        public Variante[] newArray(int size) {

            return new Variante[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public Variante(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads variante_nombre and then variante_valor, the same order writeToParcel writes them.
     * Swapping the order on either side swaps the two values on arrival.
     */
    private void readFromParcel(Parcel in) {
        variante_nombre = in.readString();
        variante_valor = in.readString();

    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variante_nombre);
        dest.writeString(variante_valor);

    }

    public String getVariante_nombre() {
        return variante_nombre;
    }

    public void setVariante_nombre(String variante_nombre) {
        this.variante_nombre = variante_nombre;
    }

    public String getVariante_valor() {
        return variante_valor;
    }

    public void setVariante_valor(String variante_valor) {
        this.variante_valor = variante_valor;
    }

}
