/*
 * Passes a seller's commission payment between screens as a Parcelable of four strings, restored
 * by readFromParcel in the order writeToParcel writes them.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Commission payment to a seller, passed between screens as a Parcelable. Every value is text.
 */
public class VendedorPago implements Parcelable {

    private String fecha;
    private String monto;
    private String notas;
    private String periodo;

    public static final Creator<VendedorPago> CREATOR = new Creator<VendedorPago>() {
        @Override
        public VendedorPago createFromParcel(Parcel in) {
            return new VendedorPago(in);
        }

        @Override
        public VendedorPago[] newArray(int size) {
            return new VendedorPago[size];
        }
    };

    public VendedorPago(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.fecha);
        // monto is kept and sent as text, so nothing here parses or checks it as a number; a null
        // stays null through writeString and readString.
        dest.writeString(this.monto);
        dest.writeString(this.notas);
        dest.writeString(this.periodo);
    }

    private void readFromParcel(Parcel in) {
        // Reads fecha, monto, notas, periodo in that order; as all four are strings, a mismatch
        // with writeToParcel would not fail but would move values into the wrong fields.
        this.fecha = in.readString();
        this.monto = in.readString();
        this.notas = in.readString();
        this.periodo = in.readString();
    }

    public String getFecha() {
        return fecha;
    }

    public String getMonto() {
        return monto;
    }

    public String getNotas() {
        return notas;
    }

    public String getPeriodo() {
        return periodo;
    }
}
