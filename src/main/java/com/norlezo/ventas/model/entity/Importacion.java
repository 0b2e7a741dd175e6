/*
 * Holds a numeric identifier and six text values and can travel through an Android Parcel.
 * writeToParcel writes the id first and then the six strings in a fixed order, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads them back in that order. The
 * accessors store and return values without checks; the date values are kept as strings, not
 * parsed.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Importacion implements Parcelable {

    /**
     * id is a primitive long, so a record that was never assigned one carries 0, not null.
     */
    private long id;
    private String notificaciones,titulo,fecha_alta,fecha_embarque,fecha_arribo,detalle;

    public Importacion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id has to stay the first slot, written with writeLong and read with readLong;
        // swapping it with a string write, or changing its type on one side only, would misalign
        // every following field.
        dest.writeLong(id);
        dest.writeString(notificaciones);
        dest.writeString(titulo);
        dest.writeString(fecha_alta);
        dest.writeString(fecha_embarque);
        dest.writeString(fecha_arribo);
        dest.writeString(detalle);
    }

    // Parcelling part
    public Importacion(Parcel in){
        // Reads from the parcel's current position, which must be where this object's id was
        // written.
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        id = in.readLong();
        notificaciones = in.readString();
        titulo = in.readString();
        fecha_alta = in.readString();
        fecha_embarque = in.readString();
        fecha_arribo = in.readString();
        detalle = in.readString();
    }

    /**
     * The framework looks this public static field up by name to unmarshal the class from a Bundle
     * or Intent.
     */
    public static final Parcelable.Creator<Importacion> CREATOR = new Parcelable.Creator<Importacion>() {
        public Importacion createFromParcel(Parcel in) {
            return new Importacion(in);
        }

        public Importacion[] newArray(int size) {
            return new Importacion[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNotificaciones() {
        return notificaciones;
    }

    public void setNotificaciones(String notificaciones) {
        this.notificaciones = notificaciones;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getFecha_embarque() {
        return fecha_embarque;
    }

    public void setFecha_embarque(String fecha_embarque) {
        this.fecha_embarque = fecha_embarque;
    }

    public String getFecha_arribo() {
        return fecha_arribo;
    }

    public void setFecha_arribo(String fecha_arribo) {
        this.fecha_arribo = fecha_arribo;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }
}
