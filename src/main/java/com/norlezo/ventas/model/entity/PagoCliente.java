/*
 * Holds one earlier payment of a client as seven strings. It is rebuilt from a parcel through
 * CREATOR and its only constructor, then read through getters, and no method changes a field
 * afterwards.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Earlier cash payment of a client, listed when a new one is entered.
 */
public class PagoCliente implements Parcelable {

    private String id;
    private String fecha;
    private String moneda;
    private String monto;
    private String notas;
    private String pedido_id;
    /**
     * pago_id is a separate field from id. Both are kept and parcelled, so neither is derived from
     * the other here.
     */
    private String pago_id;

    public static final Creator<PagoCliente> CREATOR = new Creator<PagoCliente>() {
        @Override
        public PagoCliente createFromParcel(Parcel in) {
            return new PagoCliente(in);
        }

        @Override
        public PagoCliente[] newArray(int size) {
            return new PagoCliente[size];
        }
    };

    public PagoCliente(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.id);
        dest.writeString(this.fecha);
        dest.writeString(this.moneda);
        dest.writeString(this.monto);
        dest.writeString(this.notas);
        dest.writeString(this.pedido_id);
        // pago_id is written seventh and last, and readFromParcel reads it last too, which keeps
        // the seven strings aligned.
        dest.writeString(this.pago_id);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.fecha = in.readString();
        this.moneda = in.readString();
        this.monto = in.readString();
        this.notas = in.readString();
        this.pedido_id = in.readString();
        this.pago_id = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public String getMoneda() {
        return moneda;
    }

    /**
     * monto is returned as text, for example "2500.00". The class does not parse it or tie it to
     * moneda.
     */
    public String getMonto() {
        return monto;
    }

    public String getNotas() {
        return notas;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public String getPago_id() {
        return pago_id;
    }
}
