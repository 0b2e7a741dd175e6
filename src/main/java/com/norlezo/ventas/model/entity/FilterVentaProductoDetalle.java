/*
 * Carries eighteen string values, any of which may be null, and moves them through an Android
 * Parcel so an instance can pass between components. writeToParcel emits them in a fixed sequence
 * and readFromParcel, reached from CREATOR through the Parcel constructor, consumes that sequence
 * slot for slot. The productos value takes two slots in both directions, so the parcel holds
 * nineteen strings. The getters and setters only store and return values, with no validation.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterVentaProductoDetalle implements Parcelable {

    /**
     * None of these has an initial value. fechaInicio/fechaFin and fecha_desde/fecha_hasta are
     * separate pairs, each with its own accessors and parcel slots, so setting one pair leaves the
     * other untouched.
     */
    private String categoria,periodo,vendedor, discontinuos,codigo,medida,color,orden,todo,codigo_producto,codigo_unico,fechaInicio,fechaFin,productos,proveedor,decorativas,fecha_desde,fecha_hasta;

    public FilterVentaProductoDetalle() {
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written, which holds because only strings go into the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format and must match readFromParcel exactly; inserting,
        // removing or moving one write without the matching read shifts every later value into the
        // wrong field.
        dest.writeString(categoria);
        dest.writeString(periodo);
        dest.writeString(vendedor);
        dest.writeString(discontinuos);
        dest.writeString(codigo);
        dest.writeString(medida);
        dest.writeString(color);
        dest.writeString(orden);
        dest.writeString(todo);
        dest.writeString(codigo_producto);
        dest.writeString(codigo_unico);
        dest.writeString(fechaInicio);
        dest.writeString(fechaFin);
        dest.writeString(productos);
        dest.writeString(proveedor);
        // productos is written here a second time, after proveedor. readFromParcel reads it at the
        // same two positions, so the nineteen slots still line up with the reads.
        dest.writeString(productos);
        dest.writeString(decorativas);
        dest.writeString(fecha_desde);
        dest.writeString(fecha_hasta);
    }

    // Parcelling part
    public FilterVentaProductoDetalle(Parcel in){
        // Reading consumes the parcel from its current position, so it must point at the first
        // string this object wrote.
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        categoria = in.readString();
        periodo = in.readString();
        vendedor = in.readString();
        discontinuos = in.readString();
        codigo = in.readString();
        medida = in.readString();
        color = in.readString();
        orden = in.readString();
        todo = in.readString();
        codigo_producto = in.readString();
        codigo_unico = in.readString();
        fechaInicio = in.readString();
        fechaFin = in.readString();
        productos = in.readString();
        proveedor = in.readString();
        // Matches the second productos slot; the second assignment stores the same value as the
        // first. Removing this read alone would make decorativas receive the productos string and
        // push fecha_desde and fecha_hasta one slot later.
        productos =  in.readString();
        decorativas = in.readString();
        fecha_desde = in.readString();
        fecha_hasta = in.readString();
    }

    /**
     * The framework finds this public static field by name when unmarshalling; without it the
     * class cannot be read back from a Bundle or Intent.
     */
    public static final Parcelable.Creator<FilterVentaProductoDetalle> CREATOR = new Parcelable.Creator<FilterVentaProductoDetalle>() {
        public FilterVentaProductoDetalle createFromParcel(Parcel in) {
            return new FilterVentaProductoDetalle(in);
        }

        public FilterVentaProductoDetalle[] newArray(int size) {
            // Returns an array of nulls that the framework then fills.
            return new FilterVentaProductoDetalle[size];
        }
    };

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getDiscontinuos() {
        return discontinuos;
    }

    public void setDiscontinuos(String discontinuos) {
        this.discontinuos = discontinuos;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getOrden() {
        return orden;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }

    public String getTodo() {
        return todo;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public void setCodigo_unico(String codigo_unico) {
        this.codigo_unico = codigo_unico;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getProductos() {
        return productos;
    }

    public void setProductos(String productos) {
        this.productos = productos;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    public String getDecorativas() {
        return decorativas;
    }

    public void setDecorativas(String decorativas) {
        this.decorativas = decorativas;
    }

    public String getFecha_desde() {
        return fecha_desde;
    }

    public void setFecha_desde(String fecha_desde) {
        this.fecha_desde = fecha_desde;
    }

    public String getFecha_hasta() {
        return fecha_hasta;
    }

    public void setFecha_hasta(String fecha_hasta) {
        this.fecha_hasta = fecha_hasta;
    }
}
