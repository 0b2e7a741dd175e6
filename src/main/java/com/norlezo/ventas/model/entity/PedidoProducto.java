/*
 * Holds one product line of an order as ten strings, rebuilt from a parcel through CREATOR, which
 * also lets a containing Parcelable write and read lists of lines. writeToParcel and
 * readFromParcel move the fields in one fixed order. Only getters follow, so values stay as they
 * were read.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product line of an order inside a sales detail, passed as part of a Parcelable. Every value is
 * text.
 */
public class PedidoProducto implements Parcelable {

    private String cantidad;
    private String codigo_unico;
    private String color_ganancia;
    private String costo;
    private String descripcion;
    /**
     * ganancia, porcentaje_ganancia and color_ganancia are three stored values. None is computed
     * from costo, subtotal or precio_total here, and nothing recomputes them.
     */
    private String ganancia;
    private String medida;
    private String porcentaje_ganancia;
    private String precio_total;
    private String subtotal;

    public static final Creator<PedidoProducto> CREATOR = new Creator<PedidoProducto>() {
        @Override
        public PedidoProducto createFromParcel(Parcel in) {
            return new PedidoProducto(in);
        }

        @Override
        public PedidoProducto[] newArray(int size) {
            // Elements of the returned array start as null until they are filled.
            return new PedidoProducto[size];
        }
    };

    public PedidoProducto(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.cantidad);
        dest.writeString(this.codigo_unico);
        dest.writeString(this.color_ganancia);
        dest.writeString(this.costo);
        dest.writeString(this.descripcion);
        dest.writeString(this.ganancia);
        dest.writeString(this.medida);
        dest.writeString(this.porcentaje_ganancia);
        dest.writeString(this.precio_total);
        // subtotal is the tenth and last string. A parent Parcelable that writes these lines
        // relies on each line consuming exactly these ten values, so an extra or missing read here
        // corrupts whatever the parent reads next.
        dest.writeString(this.subtotal);
    }

    private void readFromParcel(Parcel in) {
        this.cantidad = in.readString();
        this.codigo_unico = in.readString();
        this.color_ganancia = in.readString();
        this.costo = in.readString();
        this.descripcion = in.readString();
        this.ganancia = in.readString();
        this.medida = in.readString();
        this.porcentaje_ganancia = in.readString();
        this.precio_total = in.readString();
        this.subtotal = in.readString();
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public String getColor_ganancia() {
        return color_ganancia;
    }

    public String getCosto() {
        return costo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getGanancia() {
        return ganancia;
    }

    public String getMedida() {
        return medida;
    }

    public String getPorcentaje_ganancia() {
        return porcentaje_ganancia;
    }

    public String getPrecio_total() {
        return precio_total;
    }

    public String getSubtotal() {
        return subtotal;
    }
}
