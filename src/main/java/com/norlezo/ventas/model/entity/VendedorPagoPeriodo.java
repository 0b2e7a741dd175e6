/*
 * Holds a period label, a payments value and an amount as strings and makes them Parcelable,
 * writing and reading the three fields in one fixed order.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VendedorPagoPeriodo implements Parcelable {

    private String periodo;
    private String pagos;
    private String monto;



    /**
     * Delegates to the Parcel constructor, the only way this class itself builds instances.
     */
    public static final Creator<VendedorPagoPeriodo> CREATOR = new Creator<VendedorPagoPeriodo>() {
        @Override
        public VendedorPagoPeriodo createFromParcel(Parcel in) {
            return new VendedorPagoPeriodo(in);
        }

        @Override
        public VendedorPagoPeriodo[] newArray(int size) {
            return new VendedorPagoPeriodo[size];
        }
    };

    public VendedorPagoPeriodo(Parcel parcel){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes periodo, pagos and monto in that order; readFromParcel must read the same three in
     * the same order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(periodo);
        dest.writeString(pagos);
        dest.writeString(monto);

    }

    /**
     * Runs only from the constructor, filling the fields from the Parcel's current position.
     */
    private void readFromParcel(Parcel parcel) {

        this.periodo = parcel.readString();
        this.pagos = parcel.readString();
        this.monto = parcel.readString();

    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public String getPagos() {
        return pagos;
    }

    public void setPagos(String pagos) {
        this.pagos = pagos;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }
}
