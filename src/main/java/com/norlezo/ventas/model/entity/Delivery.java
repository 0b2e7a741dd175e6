/*
 * Holds one Delivery record of two long ids and five strings, and implements Parcelable so it can
 * travel between Android components. writeToParcel writes the two longs and then the strings. The
 * Parcel constructor calls readFromParcel to read them back in that same order, and CREATOR wraps
 * that constructor for the platform.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Delivery implements Parcelable {

    /**
     * As primitive longs, id and pedido_id default to 0 in the no-argument constructor, so an
     * unset value is 0, not null.
     */
    private long id;
    private long pedido_id;
    private String fecha_alta;
    private String fecha_foto;
    private String usuario;
    private String foto_numero;
    private String foto_archivo;

    public Delivery(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Must match writeToParcel exactly: two readLong calls, then five readString calls. Changing a
     * long to a string in one method but not the other misaligns every field that follows.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        pedido_id = parcel.readLong();
        fecha_alta = parcel.readString();
        fecha_foto = parcel.readString();
        usuario = parcel.readString();
        foto_numero = parcel.readString();
        foto_archivo = parcel.readString();
    }

    /**
     * This is declared before writeToParcel, but its position in the class does not matter. Only
     * the public static final CREATOR name does.
     */
    public static final Parcelable.Creator<Delivery> CREATOR = new Parcelable.Creator<Delivery>() {
        @Override
        public Delivery createFromParcel(Parcel in) {
            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Both longs go first and must be read first with readLong, because the string reads that
        // follow depend on those exact positions.
        parcel.writeLong(id);
        parcel.writeLong(pedido_id);
        parcel.writeString(fecha_alta);
        parcel.writeString(fecha_foto);
        parcel.writeString(usuario);
        parcel.writeString(foto_numero);
        parcel.writeString(foto_archivo);
    }

    /**
     * Leaves the strings null and the two ids at 0 until setters run. writeToParcel writes those
     * values as they are.
     */
    public Delivery() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(long pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getFecha_foto() {
        return fecha_foto;
    }

    public void setFecha_foto(String fecha_foto) {
        this.fecha_foto = fecha_foto;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getFoto_numero() {
        return foto_numero;
    }

    public void setFoto_numero(String foto_numero) {
        this.foto_numero = foto_numero;
    }

    public String getFoto_archivo() {
        return foto_archivo;
    }

    public void setFoto_archivo(String foto_archivo) {
        this.foto_archivo = foto_archivo;
    }
}
