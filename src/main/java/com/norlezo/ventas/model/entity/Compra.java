/*
 * Holds twenty-two string fields for one Compra record and lets Android pass it between components
 * as a Parcel. writeToParcel writes every field as a string in a fixed order. The Parcel
 * constructor calls readFromParcel, which reads the fields back in that same order. CREATOR is the
 * entry point the platform uses to rebuild single instances or arrays. Getters and setters only
 * store and return values, with no parsing or checks, so amounts and dates stay whatever text
 * callers set.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Compra implements Parcelable {

    /**
     * Declared apart from the other fields but still parceled first, ahead of id. Its position
     * must be the same in writeToParcel and readFromParcel.
     */
    private String cajaId;

    private String id;
    private String empresa;
    private String fecha;
    private String cuit;
    private String nombre;
    private String descripcion;
    private String tipo_comprobante;
    private String punto_venta;
    private String numero_comprobante;
    /**
     * Like the other amount fields here, this is held as text. Nothing in this class parses,
     * rounds or adds up neto, iva, iva2, iibb, no_gravado or total, so total is not derived from
     * the others.
     */
    private String neto;
    private String iva;
    private String iva2;
    private String iibb;
    private String no_gravado;
    private String total;
    private String fecha_alta;
    private String usuario;
    private String pdf;
    private String gasto_codigo;
    private String gasto_tipo;
    private String gasto_usuario;


    /**
     * Used by CREATOR.createFromParcel. The Parcel must be positioned at data written by
     * writeToParcel, because fields are read by position, not by name.
     */
    public Compra(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Leaves every field null until setters run. writeToParcel accepts those nulls, and they come
     * back as null after reading.
     */
    public Compra() {
    }

    @Override
    public int describeContents() {
        // Zero flags, since only strings are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is the wire format, and readFromParcel reads the same 22 strings in the
        // same sequence. If a field is added, removed or moved in one method but not the other,
        // each later value lands in the wrong field. For example, dropping iva2 here would put the
        // text of iibb into iva2 on the reading side.
        parcel.writeString(cajaId);
        parcel.writeString(id);
        parcel.writeString(empresa);
        parcel.writeString(fecha);
        parcel.writeString(cuit);
        parcel.writeString(nombre);
        parcel.writeString(descripcion);
        parcel.writeString(tipo_comprobante);
        parcel.writeString(punto_venta);
        parcel.writeString(numero_comprobante);
        parcel.writeString(neto);
        parcel.writeString(iva);
        parcel.writeString(iva2);
        parcel.writeString(iibb);
        parcel.writeString(no_gravado);
        parcel.writeString(total);
        parcel.writeString(fecha_alta);
        parcel.writeString(usuario);
        parcel.writeString(pdf);
        parcel.writeString(gasto_codigo);
        parcel.writeString(gasto_tipo);
        parcel.writeString(gasto_usuario);
    }

    /**
     * Assigns fields in exactly the writeToParcel order. readString returns null for any value
     * that was written as null.
     */
    private void readFromParcel(Parcel parcel) {
        cajaId = parcel.readString();
        id = parcel.readString();
        empresa = parcel.readString();
        fecha = parcel.readString();
        cuit = parcel.readString();
        nombre = parcel.readString();
        descripcion = parcel.readString();
        tipo_comprobante = parcel.readString();
        punto_venta = parcel.readString();
        numero_comprobante = parcel.readString();
        neto = parcel.readString();
        iva = parcel.readString();
        iva2 = parcel.readString();
        iibb = parcel.readString();
        no_gravado = parcel.readString();
        total = parcel.readString();
        fecha_alta = parcel.readString();
        usuario = parcel.readString();
        pdf = parcel.readString();
        gasto_codigo = parcel.readString();
        gasto_tipo = parcel.readString();
        gasto_usuario = parcel.readString();
    }

    public String getCajaId() {
        return cajaId;
    }

    public void setCajaId(String cajaId) {
        this.cajaId = cajaId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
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

    public String getNeto() {
        return neto;
    }

    public void setNeto(String neto) {
        this.neto = neto;
    }

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getIva2() {
        return iva2;
    }

    public void setIva2(String iva2) {
        this.iva2 = iva2;
    }

    public String getIibb() {
        return iibb;
    }

    public void setIibb(String iibb) {
        this.iibb = iibb;
    }

    public String getNo_gravado() {
        return no_gravado;
    }

    public void setNo_gravado(String no_gravado) {
        this.no_gravado = no_gravado;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getGasto_codigo() {
        return gasto_codigo;
    }

    public void setGasto_codigo(String gasto_codigo) {
        this.gasto_codigo = gasto_codigo;
    }

    public String getGasto_tipo() {
        return gasto_tipo;
    }

    public void setGasto_tipo(String gasto_tipo) {
        this.gasto_tipo = gasto_tipo;
    }

    public String getGasto_usuario() {
        return gasto_usuario;
    }

    public void setGasto_usuario(String gasto_usuario) {
        this.gasto_usuario = gasto_usuario;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * The Android Parcel machinery looks up this static field named CREATOR to rebuild Compra
     * objects, so it must stay public static final.
     */
    public static final Parcelable.Creator<Compra> CREATOR = new Parcelable.Creator<Compra>() {
        @Override
        public Compra createFromParcel(Parcel in) {
            return new Compra(in);
        }

        @Override
        public Compra[] newArray(int size) {
            // Returns an array of nulls of the requested size, and Parcel fills the slots when
            // reading typed arrays.
            return new Compra[size];
        }
    };
}
