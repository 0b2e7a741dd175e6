/*
 * Moves one expense between screens as a Parcelable. CREATOR builds it through the Parcel
 * constructor, which calls readFromParcel to read eleven Strings in the order writeToParcel writes
 * them. There is no empty constructor, so an instance starts from a parcel and is then edited
 * through the setters; id, pdf and usuario have no setter and keep the parceled values.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Purchase without invoice (an expense), passed between screens as a Parcelable.
 */
public class Gasto implements Parcelable {

    /**
     * id is the first value both written and read, and it has no setter, so it cannot be changed
     * once it has been read.
     */
    private String id;
    private String descripcion;
    private String empresa;
    private String fecha;
    private String gasto_codigo;
    private String gasto_tipo;
    private String gasto_usuario;
    /**
     * The amount is text, so a caller must parse it before any arithmetic; a null amount is
     * parceled as null.
     */
    private String monto;
    private String nombre;
    private String pdf;
    private String usuario;

    public static final Creator<Gasto> CREATOR = new Creator<Gasto>() {
        @Override
        public Gasto createFromParcel(Parcel in) {
            return new Gasto(in);
        }

        @Override
        public Gasto[] newArray(int size) {
            return new Gasto[size];
        }
    };

    public Gasto(Parcel in) {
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
        dest.writeString(this.descripcion);
        dest.writeString(this.empresa);
        dest.writeString(this.fecha);
        dest.writeString(this.gasto_codigo);
        dest.writeString(this.gasto_tipo);
        dest.writeString(this.gasto_usuario);
        // monto is the eighth value and readFromParcel reads it at the same slot, so inserting a
        // field earlier in only one of the two methods would hand monto's text to nombre instead.
        dest.writeString(this.monto);
        dest.writeString(this.nombre);
        dest.writeString(this.pdf);
        dest.writeString(this.usuario);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.descripcion = in.readString();
        this.empresa = in.readString();
        this.fecha = in.readString();
        this.gasto_codigo = in.readString();
        this.gasto_tipo = in.readString();
        this.gasto_usuario = in.readString();
        this.monto = in.readString();
        this.nombre = in.readString();
        this.pdf = in.readString();
        // usuario is read last; reading fewer or more values than were written leaves the parcel
        // position out of step for anything read after this object.
        this.usuario = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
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

    public String getMonto() {
        return monto;
    }

    /**
     * Stores the text unchanged; neither its number format nor its sign is checked.
     */
    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPdf() {
        return pdf;
    }

    public String getUsuario() {
        return usuario;
    }
}
