/*
 * Carries one period's commission summary as eleven text fields and lets it be passed between
 * Android components through Parcelable. CREATOR rebuilds an instance by handing the Parcel to the
 * constructor, which reads the fields back in exactly the order writeToParcel wrote them, so the
 * two methods must always keep the same sequence. No value is parsed or checked; amounts and
 * percentages stay as the strings given to the setters.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VendedorComision implements Parcelable {

    /**
     * Every field is a String, so numeric text is passed through unchanged and may be null;
     * Parcel.writeString and readString carry null as null.
     */
    private String periodo;
    private String total_ventas;
    private String total_comisiones;
    private String comisiones_cobradas;
    private String porcentaje_cobradas;
    private String comisiones_pendientes;
    private String porcentaje_pendientes;
    private String comisiones_verificar;
    private String porcentaje_verficar;
    private String periodo_pagos;
    private String periodo_saldo;



    /**
     * The Parcelable contract needs this static field; the framework uses it to recreate single
     * objects and typed arrays from a Parcel.
     */
    public static final Creator<VendedorComision> CREATOR = new Creator<VendedorComision>() {
        @Override
        public VendedorComision createFromParcel(Parcel in) {
            return new VendedorComision(in);
        }

        @Override
        public VendedorComision[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new VendedorComision[size];
        }
    };

    /**
     * The only declared constructor, so Java adds no no-argument one and every instance this class
     * builds comes from a Parcel.
     */
    public VendedorComision(Parcel parcel){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened content holds nothing needing special handling, such as file
        // descriptors.
        return 0;
    }

    /**
     * Writes the eleven fields in fixed order and ignores flags; adding, removing or reordering a
     * write without the same change in readFromParcel shifts every later field, e.g. dropping
     * total_ventas would make the total_comisiones value land in total_ventas.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(periodo);
        dest.writeString(total_ventas);
        dest.writeString(total_comisiones);
        dest.writeString(comisiones_cobradas);
        dest.writeString(porcentaje_cobradas);
        dest.writeString(comisiones_pendientes);
        dest.writeString(porcentaje_pendientes);
        dest.writeString(comisiones_verificar);
        dest.writeString(porcentaje_verficar);
        dest.writeString(periodo_pagos);
        dest.writeString(periodo_saldo);

    }

    /**
     * Reads sequentially from the Parcel's current position, mirroring writeToParcel one for one;
     * it is private and called only from the constructor.
     */
    private void readFromParcel(Parcel parcel) {

        this.periodo = parcel.readString();
        this.total_ventas = parcel.readString();
        this.total_comisiones = parcel.readString();
        this.comisiones_cobradas = parcel.readString();
        this.porcentaje_cobradas = parcel.readString();
        this.comisiones_pendientes = parcel.readString();
        this.porcentaje_pendientes = parcel.readString();
        this.comisiones_verificar = parcel.readString();
        this.porcentaje_verficar = parcel.readString();
        this.periodo_pagos = parcel.readString();
        this.periodo_saldo = parcel.readString();

    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public String getTotal_ventas() {
        return total_ventas;
    }

    public void setTotal_ventas(String total_ventas) {
        this.total_ventas = total_ventas;
    }

    public String getTotal_comisiones() {
        return total_comisiones;
    }

    public void setTotal_comisiones(String total_comisiones) {
        this.total_comisiones = total_comisiones;
    }

    public String getComisiones_cobradas() {
        return comisiones_cobradas;
    }

    public void setComisiones_cobradas(String comisiones_cobradas) {
        this.comisiones_cobradas = comisiones_cobradas;
    }

    public String getPorcentaje_cobradas() {
        return porcentaje_cobradas;
    }

    public void setPorcentaje_cobradas(String porcentaje_cobradas) {
        this.porcentaje_cobradas = porcentaje_cobradas;
    }

    public String getComisiones_pendientes() {
        return comisiones_pendientes;
    }

    public void setComisiones_pendientes(String comisiones_pendientes) {
        this.comisiones_pendientes = comisiones_pendientes;
    }

    public String getPorcentaje_pendientes() {
        return porcentaje_pendientes;
    }

    public void setPorcentaje_pendientes(String porcentaje_pendientes) {
        this.porcentaje_pendientes = porcentaje_pendientes;
    }

    public String getComisiones_verificar() {
        return comisiones_verificar;
    }

    public void setComisiones_verificar(String comisiones_verificar) {
        this.comisiones_verificar = comisiones_verificar;
    }

    public String getPorcentaje_verficar() {
        return porcentaje_verficar;
    }

    public void setPorcentaje_verficar(String porcentaje_verficar) {
        this.porcentaje_verficar = porcentaje_verficar;
    }

    public String getPeriodo_pagos() {
        return periodo_pagos;
    }

    public void setPeriodo_pagos(String periodo_pagos) {
        this.periodo_pagos = periodo_pagos;
    }

    public String getPeriodo_saldo() {
        return periodo_saldo;
    }

    public void setPeriodo_saldo(String periodo_saldo) {
        this.periodo_saldo = periodo_saldo;
    }
}
