/*
 * Holds a general stock summary for one product in twelve fields and passes it between Android
 * components as a Parcelable. It is filled either through the no-argument constructor and setters,
 * or from a parcel via CREATOR, whose constructor hands off to readFromParcel. writeToParcel and
 * readFromParcel walk the fields in declaration order: two of them as ints and the rest as
 * strings. Both sequences must stay in step.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StockGeneral implements Parcelable {

    private String codigo_producto;
    private String titulo;
    private String categoria;
    /**
     * categoria_id and categoria_superior_id are both ints in this class and are parcelled with
     * writeInt/readInt.
     */
    private int categoria_id;
    private String categoria_superior;
    private int categoria_superior_id;
    /**
     * Unlike the int stock field in Stock, the quantities here are all strings.
     */
    private String stock;
    private String stock_reservado;
    private String stock_disponible;
    private String stock_disponible_color;
    private String stock_reservado_color;
    private String medida;

    /**
     * Leaves both ids at 0 and every string at null.
     */
    public StockGeneral() {
    }

    /**
     * Android finds this field by name; newArray only allocates a null-filled array.
     */
    public static final Creator<StockGeneral> CREATOR = new Creator<StockGeneral>() {
        @Override
        public StockGeneral createFromParcel(Parcel in) {
            return new StockGeneral(in);
        }

        @Override
        public StockGeneral[] newArray(int size) {
            return new StockGeneral[size];
        }
    };

    /**
     * Reads from the parcel's current position, so the parcel must hold data written by
     * writeToParcel.
     */
    public StockGeneral(Parcel parcel) {

        readFromParcel(parcel);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve values by position, with no names or count; the flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(this.codigo_producto);
        parcel.writeString(this.titulo);
        parcel.writeString(this.categoria);
        parcel.writeInt(this.categoria_id);
        parcel.writeString(this.categoria_superior);
        parcel.writeInt(this.categoria_superior_id);
        parcel.writeString(this.stock);
        parcel.writeString(this.stock_reservado);
        parcel.writeString(this.stock_disponible);
        parcel.writeString(this.stock_disponible_color);
        parcel.writeString(this.stock_reservado_color);
        parcel.writeString(this.medida);

    }

    /**
     * The fourth and sixth reads are readInt calls, matching the writeInt calls for the two
     * category ids. Changing either to a string read would shift every remaining field.
     */
    private void readFromParcel(Parcel parcel) {

        this.codigo_producto = parcel.readString();
        this.titulo = parcel.readString();
        this.categoria = parcel.readString();
        this.categoria_id = parcel.readInt();
        this.categoria_superior = parcel.readString();
        this.categoria_superior_id = parcel.readInt();
        this.stock = parcel.readString();
        this.stock_reservado = parcel.readString();
        this.stock_disponible = parcel.readString();
        this.stock_disponible_color = parcel.readString();
        this.stock_reservado_color = parcel.readString();
        this.medida = parcel.readString();
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public int getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(int categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCategoria_superior() {
        return categoria_superior;
    }

    public void setCategoria_superior(String categoria_superior) {
        this.categoria_superior = categoria_superior;
    }

    public int getCategoria_superior_id() {
        return categoria_superior_id;
    }

    public void setCategoria_superior_id(int categoria_superior_id) {
        this.categoria_superior_id = categoria_superior_id;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getStock_reservado() {
        return stock_reservado;
    }

    public void setStock_reservado(String stock_reservado) {
        this.stock_reservado = stock_reservado;
    }

    public String getStock_disponible() {
        return stock_disponible;
    }

    public void setStock_disponible(String stock_disponible) {
        this.stock_disponible = stock_disponible;
    }

    public String getStock_disponible_color() {
        return stock_disponible_color;
    }

    public void setStock_disponible_color(String stock_disponible_color) {
        this.stock_disponible_color = stock_disponible_color;
    }

    public String getStock_reservado_color() {
        return stock_reservado_color;
    }

    public void setStock_reservado_color(String stock_reservado_color) {
        this.stock_reservado_color = stock_reservado_color;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }
}
