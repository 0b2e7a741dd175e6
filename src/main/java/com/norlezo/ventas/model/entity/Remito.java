/*
 * Holds one remito record as plain fields, mostly strings, and lets Android pass it between
 * components through the Parcelable contract. An instance can be filled by hand through the public
 * no-argument constructor and the setters. CREATOR instead rebuilds one from a Parcel by calling
 * the Parcel constructor, which hands off to readFromParcel. writeToParcel and readFromParcel
 * share one fixed sequence of sixteen values that does not follow the field declaration order. Any
 * added or moved field therefore has to sit at the same position in both methods.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Remito implements Parcelable {

    /**
     * The only non-String field; it travels as a long at the very start of the parcel, ahead of
     * every string.
     */
    private long id;
    private String fecha;
    private String remito_id;
    private String tipo_comprobante;
    private String punto_venta;
    private String numero_comprobante;
    private String usuario;
    private String fecha_alta;
    private String anulado;
    private String pedido;
    private String cliente;
    private String monto;
    private String pdf;

    private String comprobante;
    private String cuit;
    private String razon_social;

    /**
     * Leaves id at 0 and every string at null until the setters are called.
     */
    public Remito() {
    }

    /**
     * Android looks up this public static field by name when unparceling; createFromParcel reads
     * one instance, and newArray only allocates a null-filled array of the requested size.
     */
    public static final Creator<Remito> CREATOR = new Creator<Remito>() {
        @Override
        public Remito createFromParcel(Parcel in) {
            return new Remito(in);
        }

        @Override
        public Remito[] newArray(int size) {
            return new Remito[size];
        }
    };

    /**
     * Reads every field straight from the parcel's current position, so the parcel must hold the
     * exact sequence that writeToParcel produced.
     */
    public Remito(Parcel parcel) {

        readFromParcel(parcel);
    }


    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, then fifteen strings in the order remito_id, fecha, comprobante, cuit,
     * razon_social and onward; the flags argument is not consulted. A null field is written as a
     * null string and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(this.id);
        parcel.writeString(this.remito_id);
        parcel.writeString(this.fecha);
        parcel.writeString(this.comprobante);
        parcel.writeString(this.cuit);
        parcel.writeString(this.razon_social);
        parcel.writeString(this.tipo_comprobante);
        parcel.writeString(this.punto_venta);
        parcel.writeString(this.numero_comprobante);
        parcel.writeString(this.cliente);
        parcel.writeString(this.monto);
        parcel.writeString(this.pdf);
        parcel.writeString(this.usuario);
        parcel.writeString(this.fecha_alta);
        parcel.writeString(this.anulado);
        parcel.writeString(this.pedido);

    }

    /**
     * Mirrors writeToParcel call for call. Reading a string where the long was written, or
     * swapping two string reads, would put values in the wrong fields without any error.
     */
    private void readFromParcel(Parcel parcel) {

        this.id = parcel.readLong();
        this.remito_id = parcel.readString();
        this.fecha = parcel.readString();
        this.comprobante = parcel.readString();
        this.cuit = parcel.readString();
        this.razon_social = parcel.readString();
        this.tipo_comprobante = parcel.readString();
        this.punto_venta = parcel.readString();
        this.numero_comprobante = parcel.readString();
        this.cliente = parcel.readString();
        this.monto = parcel.readString();
        this.pdf = parcel.readString();
        this.usuario = parcel.readString();
        this.fecha_alta = parcel.readString();
        this.anulado = parcel.readString();
        this.pedido = parcel.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTipo_comprobante() {
        return tipo_comprobante;
    }

    public void setTipo_comprobante(String tipo_comprobante) {
        this.tipo_comprobante = tipo_comprobante;
    }

    public String getPunto_venta() {
        return punto_venta;
    }

    public void setPunto_venta(String punto_venta) {
        this.punto_venta = punto_venta;
    }

    public String getNumero_comprobante() {
        return numero_comprobante;
    }

    public void setNumero_comprobante(String numero_comprobante) {
        this.numero_comprobante = numero_comprobante;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getAnulado() {
        return anulado;
    }

    public void setAnulado(String anulado) {
        this.anulado = anulado;
    }

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getRemito_id() {
        return remito_id;
    }

    public void setRemito_id(String remito_id) {
        this.remito_id = remito_id;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }
}
