/*
 * Represents a note, built either from form values through one of the two field constructors or
 * rebuilt from a parcel via CREATOR. writeToParcel and readFromParcel handle all ten fields as
 * strings in one fixed order, and a null field is written and read back as null. Only getters
 * follow, so the fields do not change once the object is constructed.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Note on an order or a client, passed between screens as a Parcelable. The flags
 * administracion, deposito, cliente and alerta are "1" or "0" as text.
 */
public class Nota implements Parcelable {

    private String id;
    private String administracion;
    private String alerta;
    private String cliente;
    private String deposito;
    private String fecha;
    private String nota;
    private String tabla;
    private String tabla_id;
    private String usuario;

    public static final Creator<Nota> CREATOR = new Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel in) {
            return new Nota(in);
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };

    /**
     * Sets id plus the six form values. fecha, tabla and usuario stay null, and a parcel round
     * trip keeps them null.
     */
    public Nota(String id, String tabla_id, String nota, String administracion, String deposito, String cliente, String alerta) {
        this.id = id;
        this.tabla_id = tabla_id;
        this.nota = nota;
        this.administracion = administracion;
        this.deposito = deposito;
        this.cliente = cliente;
        this.alerta = alerta;
    }

    /**
     * Works like the constructor above but takes no id, so id stays null along with fecha, tabla
     * and usuario. The flags are passed as text, for example "1" for alerta, which is the same
     * form the getters return.
     */
    public Nota(String tabla_id, String nota, String administracion, String deposito, String cliente, String alerta) {
        this.tabla_id = tabla_id;
        this.nota = nota;
        this.administracion = administracion;
        this.deposito = deposito;
        this.cliente = cliente;
        this.alerta = alerta;
    }

    public Nota(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.id);
        dest.writeString(this.administracion);
        dest.writeString(this.alerta);
        dest.writeString(this.cliente);
        dest.writeString(this.deposito);
        dest.writeString(this.fecha);
        dest.writeString(this.nota);
        dest.writeString(this.tabla);
        dest.writeString(this.tabla_id);
        // usuario is the tenth and last string. readFromParcel must read it last, because a Parcel
        // is read strictly in write order.
        dest.writeString(this.usuario);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.administracion = in.readString();
        this.alerta = in.readString();
        this.cliente = in.readString();
        this.deposito = in.readString();
        this.fecha = in.readString();
        this.nota = in.readString();
        this.tabla = in.readString();
        this.tabla_id = in.readString();
        this.usuario = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getAdministracion() {
        return administracion;
    }

    public String getAlerta() {
        return alerta;
    }

    public String getCliente() {
        return cliente;
    }

    public String getDeposito() {
        return deposito;
    }

    public String getFecha() {
        return fecha;
    }

    public String getNota() {
        return nota;
    }

    public String getTabla() {
        return tabla;
    }

    public String getTabla_id() {
        return tabla_id;
    }

    public String getUsuario() {
        return usuario;
    }
}
