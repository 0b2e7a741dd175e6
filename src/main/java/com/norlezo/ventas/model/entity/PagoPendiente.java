/*
 * Holds one client's pending-payment summary as five strings. It is built only from a parcel
 * through CREATOR and exposed through getters, with no setters.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Client with orders pending payment: count of orders and total, as text.
 */
public class PagoPendiente implements Parcelable {

    private String cliente;
    private String cuit;
    /**
     * pedidos and total are text, for example "3" and "12500.00". A caller that sorts or sums them
     * must parse them first, because string order puts "10" before "9".
     */
    private String pedidos;
    private String razon_social;
    private String total;

    public static final Creator<PagoPendiente> CREATOR = new Creator<PagoPendiente>() {
        @Override
        public PagoPendiente createFromParcel(Parcel in) {
            return new PagoPendiente(in);
        }

        @Override
        public PagoPendiente[] newArray(int size) {
            return new PagoPendiente[size];
        }
    };

    public PagoPendiente(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.cliente);
        dest.writeString(this.cuit);
        dest.writeString(this.pedidos);
        dest.writeString(this.razon_social);
        // total is the fifth and last string; the read side follows the same five-step order,
        // starting with cliente.
        dest.writeString(this.total);
    }

    private void readFromParcel(Parcel in) {
        this.cliente = in.readString();
        this.cuit = in.readString();
        this.pedidos = in.readString();
        this.razon_social = in.readString();
        this.total = in.readString();
    }

    public String getCliente() {
        return cliente;
    }

    public String getCuit() {
        return cuit;
    }

    public String getPedidos() {
        return pedidos;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public String getTotal() {
        return total;
    }
}
