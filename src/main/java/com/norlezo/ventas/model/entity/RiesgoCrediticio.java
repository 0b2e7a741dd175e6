/*
 * Carries a credit-risk summary for one customer as thirteen string fields and moves it between
 * Android components as a Parcelable. The only constructor takes a Parcel, so within this class an
 * instance is built only from a parcel, through CREATOR or directly; setters may change fields
 * afterwards. writeToParcel and readFromParcel both walk the fields in declaration order, from
 * cuit to cheques_monto, and the two sequences must stay identical.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RiesgoCrediticio implements Parcelable {

    private String cuit;
    private String nombre;
    private String vendedor;
    private String tipo_precio;
    private String cuenta_corriente;
    private String semaforo;

    /**
     * Counts and amounts are kept as strings, so any arithmetic on them needs parsing by the
     * caller first.
     */
    private String ventas_promedio;
    private String ventas_cantidad;

    private String monto;

    private String pedidos;
    private String pedidos_monto;

    private String cheques;
    private String cheques_monto;

    /**
     * Android finds this field by name to rebuild instances; newArray returns an array of nulls of
     * the requested size.
     */
    public static final Creator<RiesgoCrediticio> CREATOR = new Creator<RiesgoCrediticio>() {
        @Override
        public RiesgoCrediticio createFromParcel(Parcel in) {
            return new RiesgoCrediticio(in);
        }

        @Override
        public RiesgoCrediticio[] newArray(int size) {
            return new RiesgoCrediticio[size];
        }
    };

    /**
     * Fills every field from the parcel's current read position. With no no-argument constructor,
     * an instance cannot be built here without a parcel.
     */
    public RiesgoCrediticio(Parcel parcel) {
        readFromParcel(parcel);
    }


    /**
     * 0 means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen strings one after another with no count or tag, so the reader relies
     * solely on position; the flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(this.cuit);
        parcel.writeString(this.nombre);
        parcel.writeString(this.vendedor);
        parcel.writeString(this.tipo_precio);
        parcel.writeString(this.cuenta_corriente);
        parcel.writeString(this.semaforo);
        parcel.writeString(this.ventas_promedio);
        parcel.writeString(this.ventas_cantidad);
        parcel.writeString(this.monto);
        parcel.writeString(this.pedidos);
        parcel.writeString(this.pedidos_monto);
        parcel.writeString(this.cheques);
        parcel.writeString(this.cheques_monto);

    }

    /**
     * Must read in the same sequence writeToParcel uses. Because every value is a string, a
     * mismatch would not fail; it would shift values into neighbouring fields instead.
     */
    private void readFromParcel(Parcel parcel) {

        this.cuit = parcel.readString();
        this.nombre = parcel.readString();
        this.vendedor = parcel.readString();
        this.tipo_precio = parcel.readString();
        this.cuenta_corriente = parcel.readString();
        this.semaforo = parcel.readString();
        this.ventas_promedio = parcel.readString();
        this.ventas_cantidad = parcel.readString();
        this.monto = parcel.readString();
        this.pedidos = parcel.readString();
        this.pedidos_monto = parcel.readString();
        this.cheques = parcel.readString();
        this.cheques_monto = parcel.readString();
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getCuenta_corriente() {
        return cuenta_corriente;
    }

    public void setCuenta_corriente(String cuenta_corriente) {
        this.cuenta_corriente = cuenta_corriente;
    }

    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getVentas_promedio() {
        return ventas_promedio;
    }

    public void setVentas_promedio(String ventas_promedio) {
        this.ventas_promedio = ventas_promedio;
    }

    public String getVentas_cantidad() {
        return ventas_cantidad;
    }

    public void setVentas_cantidad(String ventas_cantidad) {
        this.ventas_cantidad = ventas_cantidad;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getPedidos() {
        return pedidos;
    }

    public void setPedidos(String pedidos) {
        this.pedidos = pedidos;
    }

    public String getPedidos_monto() {
        return pedidos_monto;
    }

    public void setPedidos_monto(String pedidos_monto) {
        this.pedidos_monto = pedidos_monto;
    }

    public String getCheques() {
        return cheques;
    }

    public void setCheques(String cheques) {
        this.cheques = cheques;
    }

    public String getCheques_monto() {
        return cheques_monto;
    }

    public void setCheques_monto(String cheques_monto) {
        this.cheques_monto = cheques_monto;
    }
}
