/*
 * Holds one stock-summary category and moves it between Android components as a Parcelable; the
 * Parcel constructor hands off to readFromParcel, which mirrors writeToParcel field by field, and
 * the getters expose what was read.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Category of the stock summary with its stock lines. herrajes and telas are 1 when the category
 * belongs to that product family.
 */
public class TipoStockCuadro implements Parcelable {

    private String id;
    private int herrajes;
    private String nombre;
    private List<Stock> stock;
    private int telas;
    private boolean selected;

    /**
     * Android looks this field up by name to rebuild the object from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<TipoStockCuadro> CREATOR = new Creator<TipoStockCuadro>() {
        @Override
        public TipoStockCuadro createFromParcel(Parcel in) {
            return new TipoStockCuadro(in);
        }

        @Override
        public TipoStockCuadro[] newArray(int size) {
            return new TipoStockCuadro[size];
        }
    };

    public TipoStockCuadro(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.id);
        dest.writeInt(this.herrajes);
        dest.writeString(this.nombre);
        // writeList writes a marker for a null list and readArrayList then returns null, so a
        // category without stock lines comes back with stock null rather than empty.
        dest.writeList(this.stock);
        dest.writeInt(this.telas);
        // selected travels as one byte, 1 or 0, and readFromParcel takes any nonzero byte as true.
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.herrajes = in.readInt();
        this.nombre = in.readString();
        this.stock = in.readArrayList(Stock.class.getClassLoader());
        this.telas = in.readInt();
        this.selected = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public int getHerrajes() {
        return herrajes;
    }

    public String getNombre() {
        return nombre;
    }

    public List<Stock> getStock() {
        return stock;
    }

    public int getTelas() {
        return telas;
    }

    public boolean isSelected() {
        return selected;
    }
}
