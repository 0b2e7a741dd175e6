/*
 * Moves one client note between screens as a Parcelable. CREATOR calls the Parcel constructor,
 * which calls readFromParcel to read the eight String fields in the order writeToParcel wrote
 * them. There is no empty constructor and no setter, so an instance is built from a parcel and its
 * values cannot be changed through this class.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Follow-up note on a client. The flags administracion, deposito, cliente and alerta are "1" or
 * "0" as text.
 */
public class ClienteNota implements Parcelable {

    /**
     * Every field is a String, so the parcel holds eight writeString values; adding a field of
     * another type needs a matching typed write and read at the same slot in both methods.
     */
    private String id;
    private String administracion;
    private String alerta;
    private String cliente;
    private String deposito;
    private String fecha;
    private String nota;
    private String usuario;

    public static final Creator<ClienteNota> CREATOR = new Creator<ClienteNota>() {
        @Override
        public ClienteNota createFromParcel(Parcel in) {
            return new ClienteNota(in);
        }

        @Override
        public ClienteNota[] newArray(int size) {
            return new ClienteNota[size];
        }
    };

    public ClienteNota(Parcel in) {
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
        dest.writeString(this.administracion);
        dest.writeString(this.alerta);
        dest.writeString(this.cliente);
        dest.writeString(this.deposito);
        dest.writeString(this.fecha);
        dest.writeString(this.nota);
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
        this.usuario = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getAdministracion() {
        return administracion;
    }

    /**
     * Returns the flag as text, for example "1", so a caller compares strings rather than ints.
     */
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

    public String getUsuario() {
        return usuario;
    }
}
