/*
 * Describes stock information for one product line of an order, fourteen string fields in all, and
 * passes it between Android components as a Parcelable. Instances come either from the no-argument
 * constructor and setters, or from a parcel via CREATOR and readFromParcel. The parcel sequence
 * does not follow declaration order: stock_cantidad and stock_disponible travel after
 * medida_unidad. Both parcel methods must keep that same sequence rather than the order of the
 * field list.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StockPedido implements Parcelable {

    /**
     * Every field, the quantities included, is a String and is parcelled with writeString.
     */
    private String codigo_producto;
    private String codigo_unico;
    private String descripcion;
    private String cantidad;
    private String stock_cantidad;
    private String stock_disponible;
    private String medida_precio;
    private String entregar;
    private String entregar_semaforo;
    private String medida_unidad;
    private String stock_semaforo;
    private String stock_minimo;
    private String stock_pedir;

    /**
     * Declared apart from the other fields and written last in the parcel.
     */
    private String sin_control_stock;

    /**
     * All fields start as null.
     */
    public StockPedido() {
    }

    /**
     * Android looks up this field by name; newArray returns an array of nulls.
     */
    public static final Creator<StockPedido> CREATOR = new Creator<StockPedido>() {
        @Override
        public StockPedido createFromParcel(Parcel in) {
            return new StockPedido(in);
        }

        @Override
        public StockPedido[] newArray(int size) {
            return new StockPedido[size];
        }
    };

    /**
     * Expects the parcel to be positioned at a block produced by writeToParcel.
     */
    public StockPedido(Parcel parcel) {
        readFromParcel(parcel);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two codes, the description and cantidad, then medida_precio, entregar,
     * entregar_semaforo and medida_unidad. It follows with the stock fields and ends with
     * sin_control_stock. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(this.codigo_producto);
        parcel.writeString(this.codigo_unico);
        parcel.writeString(this.descripcion);
        parcel.writeString(this.cantidad);
        parcel.writeString(this.medida_precio);
        parcel.writeString(this.entregar);
        parcel.writeString(this.entregar_semaforo);
        parcel.writeString(this.medida_unidad);
        parcel.writeString(this.stock_cantidad);
        parcel.writeString(this.stock_disponible);
        parcel.writeString(this.stock_semaforo);
        parcel.writeString(this.stock_minimo);
        parcel.writeString(this.stock_pedir);
        parcel.writeString(this.sin_control_stock);

    }

    /**
     * Since every value is a string, a read order that drifts from the write order would not
     * throw. For example, swapping the reads of stock_cantidad and stock_disponible would silently
     * exchange those two values.
     */
    private void readFromParcel(Parcel parcel) {

        this.codigo_producto = parcel.readString();
        this.codigo_unico = parcel.readString();
        this.descripcion = parcel.readString();
        this.cantidad = parcel.readString();
        this.medida_precio = parcel.readString();
        this.entregar = parcel.readString();
        this.entregar_semaforo = parcel.readString();
        this.medida_unidad = parcel.readString();
        this.stock_cantidad = parcel.readString();
        this.stock_disponible = parcel.readString();
        this.stock_semaforo = parcel.readString();
        this.stock_minimo = parcel.readString();
        this.stock_pedir = parcel.readString();
        this.sin_control_stock= parcel.readString();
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getStock_disponible() {
        return stock_disponible;
    }

    public void setStock_disponible(String stock_disponible) {
        this.stock_disponible = stock_disponible;
    }

    public String getMedida_precio() {
        return medida_precio;
    }

    public void setMedida_precio(String medida_precio) {
        this.medida_precio = medida_precio;
    }

    public String getEntregar() {
        return entregar;
    }

    public void setEntregar(String entregar) {
        this.entregar = entregar;
    }

    public String getEntregar_semaforo() {
        return entregar_semaforo;
    }

    public void setEntregar_semaforo(String entregar_semaforo) {
        this.entregar_semaforo = entregar_semaforo;
    }

    public String getMedida_unidad() {
        return medida_unidad;
    }

    public void setMedida_unidad(String medida_unidad) {
        this.medida_unidad = medida_unidad;
    }

    public String getStock_cantidad() {
        return stock_cantidad;
    }

    public void setStock_cantidad(String stock_cantidad) {
        this.stock_cantidad = stock_cantidad;
    }

    public String getStock_semaforo() {
        return stock_semaforo;
    }

    public void setStock_semaforo(String stock_semaforo) {
        this.stock_semaforo = stock_semaforo;
    }

    public String getStock_minimo() {
        return stock_minimo;
    }

    public void setStock_minimo(String stock_minimo) {
        this.stock_minimo = stock_minimo;
    }

    public String getStock_pedir() {
        return stock_pedir;
    }

    public void setStock_pedir(String stock_pedir) {
        this.stock_pedir = stock_pedir;
    }

    public String getSin_control_stock() {
        return sin_control_stock;
    }

    public void setSin_control_stock(String sin_control_stock) {
        this.sin_control_stock = sin_control_stock;
    }
}
