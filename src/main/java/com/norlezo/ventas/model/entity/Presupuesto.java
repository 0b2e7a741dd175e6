/*
 * Holds one record's header data as plain values and lets Android pass it between components
 * through a Parcel. writeToParcel flattens the id as a long and every other field as a string, in
 * a fixed order. The CREATOR rebuilds an instance through the Parcel constructor, which reads the
 * same fields back in the same order. Amounts, dates and the exchange figure are all kept as text.
 * Nothing here parses, validates or computes them, so callers must agree on their format.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Presupuesto implements Parcelable {

    /**
     * id is the only primitive field, so a fresh instance holds 0 here while every string field
     * starts null.
     */
    private long id;
    private String cliente;
    private String email;
    private String fecha;
    private String tipo_precio;
    private String precio_neto_usd;
    private String precio_iva_usd;
    private String precio_total_usd;
    private String precio_neto;
    private String precio_iva;
    private String precio_total;
    private String cotizacion_dolar;
    private String comentarios;
    private String vendedor;
    private String vendedor_nombre;
    private String semaforo;
    private String tipo_venta;

    /**
     * Leaves id at 0 and all string fields null; callers fill them through the setters.
     */
    public Presupuesto() {

    }

    /**
     * Used by CREATOR. The Parcel must hold data written by this class's writeToParcel, positioned
     * at this object's start, or every field is read out of step.
     */
    public Presupuesto(Parcel in){
        readFromParcel(in);
    }

    /**
     * Sets only the id; every string field stays null until its setter is called.
     */
    public Presupuesto(long id) {
        this.id = id;
    }


    /**
     * Returns 0 because no field is a file descriptor, so no special content flag is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is a contract with readFromParcel: the long first, then the sixteen strings in
     * exactly this sequence. Adding, removing or reordering a field here without the same change
     * there shifts every later value into the wrong field. Null strings are fine, since
     * writeString records null and readString returns it. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(cliente);
        dest.writeString(email);
        dest.writeString(fecha);
        dest.writeString(tipo_precio);
        dest.writeString(precio_neto_usd);
        dest.writeString(precio_iva_usd);
        dest.writeString(precio_total_usd);
        dest.writeString(precio_neto);
        dest.writeString(precio_iva);
        dest.writeString(precio_total);
        dest.writeString(cotizacion_dolar);
        dest.writeString(comentarios);
        dest.writeString(vendedor);
        dest.writeString(vendedor_nombre);
        dest.writeString(semaforo);
        dest.writeString(tipo_venta);
    }

    /**
     * Android looks up this public static field by name to recreate instances. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates a null-filled array of the
     * requested size.
     */
    public static final Parcelable.Creator<Presupuesto> CREATOR
            = new Parcelable.Creator<Presupuesto>() {
        public Presupuesto createFromParcel(Parcel in) {
            return new Presupuesto(in);
        }

        public Presupuesto[] newArray(int size) {
            return new Presupuesto[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step. For example, the fourth string read becomes tipo_precio
     * because tipo_precio was the fourth string written.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        cliente = in.readString();
        email = in.readString();
        fecha = in.readString();
        tipo_precio = in.readString();
        precio_neto_usd = in.readString();
        precio_iva_usd = in.readString();
        precio_total_usd = in.readString();
        precio_neto = in.readString();
        precio_iva = in.readString();
        precio_total = in.readString();
        cotizacion_dolar = in.readString();
        comentarios = in.readString();
        vendedor = in.readString();
        vendedor_nombre = in.readString();
        semaforo = in.readString();
        tipo_venta = in.readString();
    }

    /* Get my setter and getters below this line*/
    public long getId() {
        return id;
    }

    /**
     * These accessors are plain reads and writes with no checks; a setter given null stores null,
     * and that null still round-trips through the Parcel.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getPrecio_neto() {
        return precio_neto;
    }

    public void setPrecio_neto(String precio_neto) {
        this.precio_neto = precio_neto;
    }

    public String getPrecio_iva() {
        return precio_iva;
    }

    public void setPrecio_iva(String precio_iva) {
        this.precio_iva = precio_iva;
    }

    public String getPrecio_total() {
        return precio_total;
    }

    public void setPrecio_total(String precio_total) {
        this.precio_total = precio_total;
    }

    public String getPrecio_neto_usd() {
        return precio_neto_usd;
    }

    public void setPrecio_neto_usd(String precio_neto_usd) {
        this.precio_neto_usd = precio_neto_usd;
    }

    public String getPrecio_iva_usd() {
        return precio_iva_usd;
    }

    public void setPrecio_iva_usd(String precio_iva_usd) {
        this.precio_iva_usd = precio_iva_usd;
    }

    public String getPrecio_total_usd() {
        return precio_total_usd;
    }

    public void setPrecio_total_usd(String precio_total_usd) {
        this.precio_total_usd = precio_total_usd;
    }

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }

    public void setCotizacion_dolar(String cotizacion_dolar) {
        this.cotizacion_dolar = cotizacion_dolar;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedor_nombre() {
        return vendedor_nombre;
    }

    public void setVendedor_nombre(String vendedor_nombre) {
        this.vendedor_nombre = vendedor_nombre;
    }

    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    /**
     * tipo_venta is the last value in the parcel layout, so a field appended after it in both
     * writeToParcel and readFromParcel leaves every earlier position unchanged.
     */
    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }
}
