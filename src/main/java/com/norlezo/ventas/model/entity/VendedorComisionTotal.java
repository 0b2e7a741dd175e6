/*
 * Holds three aggregate commission totals as text and makes them Parcelable, using the same scheme
 * as the per-period commission entity: CREATOR calls the Parcel constructor, which reads the
 * fields in the order writeToParcel wrote them.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VendedorComisionTotal implements Parcelable {

    /**
     * Stored as strings with no parsing; total_total is set on its own and is not computed from
     * the other two here.
     */
    private String total_a_verificar;
    private String total_a_cobrar;
    private String total_total;

    public static final Creator<VendedorComisionTotal> CREATOR = new Creator<VendedorComisionTotal>() {
        @Override
        public VendedorComisionTotal createFromParcel(Parcel in) {
            return new VendedorComisionTotal(in);
        }

        @Override
        public VendedorComisionTotal[] newArray(int size) {
            return new VendedorComisionTotal[size];
        }
    };

    /**
     * The only constructor, so instances are restored from a Parcel through CREATOR.
     */
    public VendedorComisionTotal(Parcel parcel){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match readFromParcel, total_a_verificar, total_a_cobrar, then
     * total_total; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(total_a_verificar);
        dest.writeString(total_a_cobrar);
        dest.writeString(total_total);

    }

    private void readFromParcel(Parcel parcel) {

        this.total_a_verificar = parcel.readString();
        this.total_a_cobrar = parcel.readString();
        this.total_total = parcel.readString();

    }

    public String getTotal_a_verificar() {
        return total_a_verificar;
    }

    public void setTotal_a_verificar(String total_a_verificar) {
        this.total_a_verificar = total_a_verificar;
    }

    public String getTotal_a_cobrar() {
        return total_a_cobrar;
    }

    public void setTotal_a_cobrar(String total_a_cobrar) {
        this.total_a_cobrar = total_a_cobrar;
    }

    public String getTotal_total() {
        return total_total;
    }

    public void setTotal_total(String total_total) {
        this.total_total = total_total;
    }
}
