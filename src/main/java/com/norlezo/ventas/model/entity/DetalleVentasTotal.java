/*
 * Holds thirteen string values and moves them through an Android Parcel, so an instance can be
 * flattened and rebuilt elsewhere. writeToParcel writes every field in a fixed order.
 * readFromParcel is reached only through the Parcel constructor that CREATOR calls, and it reads
 * the fields back in that same order. Values are kept as text with no parsing or checks, so any
 * numeric meaning is left to whoever fills and reads them.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DetalleVentasTotal implements Parcelable{

    /**
     * Any field may be null. writeString accepts null and readString returns null for it, so a
     * null survives the round trip unchanged.
     */
    private String pedido;
    private String producto;

    private String total_neto;
    private String total_iva;
    private String total_monto;
    private String promedio_neto;
    private String promedio_iva;
    private String promedio_total;
    private String iva_porcentaje;
    private String cantidad;
    private String medida;
    private String moneda;
    private String total_subtotal;



    /**
     * This is the only constructor, so in this class an instance comes into being only by
     * unparceling. The setters can change fields afterwards.
     */
    public DetalleVentasTotal(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Android looks up this public static field named CREATOR when it unparcels the type.
     * createFromParcel delegates to the Parcel constructor, and newArray builds empty typed arrays
     * for Parcel array reads.
     */
    public static final Parcelable.Creator<DetalleVentasTotal> CREATOR = new Parcelable.Creator<DetalleVentasTotal>() {
        public DetalleVentasTotal createFromParcel(Parcel in) {
            return new DetalleVentasTotal(in);
        }

        public DetalleVentasTotal[] newArray(int size) {
            return new DetalleVentasTotal[size];
        }
    };


    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the whole format, because the Parcel stores no field names, only a
     * sequence of strings. flags is not consulted. A field added after total_subtotal must also be
     * read after total_subtotal. Reading it earlier would shift every later value one slot, so
     * total_subtotal would receive the new field's text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(pedido);
        dest.writeString(producto);
        dest.writeString(total_neto);
        dest.writeString(total_iva);
        dest.writeString(total_monto);
        dest.writeString(promedio_neto);
        dest.writeString(promedio_iva);
        dest.writeString(promedio_total);
        dest.writeString(iva_porcentaje);
        dest.writeString(cantidad);
        dest.writeString(medida);
        dest.writeString(moneda);
        dest.writeString(total_subtotal);
    }

    /**
     * Mirrors writeToParcel. Each readString consumes the next slot, so position alone decides
     * which value lands in which field.
     */
    private void readFromParcel(Parcel in) {
        pedido = in.readString();
        producto = in.readString();
        total_neto = in.readString();
        total_iva = in.readString();
        total_monto = in.readString();
        promedio_neto = in.readString();
        promedio_iva = in.readString();
        promedio_total = in.readString();
        iva_porcentaje = in.readString();
        cantidad = in.readString();
        medida = in.readString();
        moneda = in.readString();
        total_subtotal = in.readString();
    }


    /**
     * Plain accessors follow. Setters store the given string as is, with no validation or
     * trimming, and getters return it unchanged.
     */
    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getTotal_neto() {
        return total_neto;
    }

    public void setTotal_neto(String total_neto) {
        this.total_neto = total_neto;
    }

    public String getTotal_iva() {
        return total_iva;
    }

    public void setTotal_iva(String total_iva) {
        this.total_iva = total_iva;
    }

    public String getTotal_monto() {
        return total_monto;
    }

    public void setTotal_monto(String total_monto) {
        this.total_monto = total_monto;
    }

    public String getPromedio_neto() {
        return promedio_neto;
    }

    public void setPromedio_neto(String promedio_neto) {
        this.promedio_neto = promedio_neto;
    }

    public String getPromedio_iva() {
        return promedio_iva;
    }

    public void setPromedio_iva(String promedio_iva) {
        this.promedio_iva = promedio_iva;
    }

    public String getPromedio_total() {
        return promedio_total;
    }

    public void setPromedio_total(String promedio_total) {
        this.promedio_total = promedio_total;
    }

    public String getIva_porcentaje() {
        return iva_porcentaje;
    }

    public void setIva_porcentaje(String iva_porcentaje) {
        this.iva_porcentaje = iva_porcentaje;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getTotal_subtotal() {
        return total_subtotal;
    }

    public void setTotal_subtotal(String total_subtotal) {
        this.total_subtotal = total_subtotal;
    }
}
