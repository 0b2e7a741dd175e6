/*
 * Bundles a client's two note lists into one Parcelable. writeToParcel writes each list with
 * writeList, and readFromParcel, reached through CREATOR and the Parcel constructor, reads them
 * back in the same order with readArrayList.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A client's notes: those for administration and warehouse, and the follow-up notes.
 */
public class ClienteNotaDeposito implements Parcelable {

    private List<Nota> nota_para_administracion_y_deposito;
    private List<ClienteNota> notas_seguimiento_clientes;

    public static final Creator<ClienteNotaDeposito> CREATOR = new Creator<ClienteNotaDeposito>() {
        @Override
        public ClienteNotaDeposito createFromParcel(Parcel in) {
            return new ClienteNotaDeposito(in);
        }

        @Override
        public ClienteNotaDeposito[] newArray(int size) {
            return new ClienteNotaDeposito[size];
        }
    };

    public ClienteNotaDeposito(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeList(this.nota_para_administracion_y_deposito);
        // A null list is written as a length of -1 and read back as null rather than as an empty
        // list.
        dest.writeList(this.notas_seguimiento_clientes);
    }

    private void readFromParcel(Parcel in) {
        // Each list needs the class loader of its element type so readArrayList can rebuild the
        // elements; the call returns a raw ArrayList, so the declared element type is not checked
        // when the list is read.
        this.nota_para_administracion_y_deposito = in.readArrayList(Nota.class.getClassLoader());
        this.notas_seguimiento_clientes = in.readArrayList(ClienteNota.class.getClassLoader());
    }

    public List<Nota> getNota_para_administracion_y_deposito() {
        return nota_para_administracion_y_deposito;
    }

    public List<ClienteNota> getNotas_seguimiento_clientes() {
        return notas_seguimiento_clientes;
    }
}
