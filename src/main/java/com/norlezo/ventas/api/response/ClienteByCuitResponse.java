/*
 * Holds the response to a Cliente lookup, which also carries contactos, transportes, an Api object
 * and an error string. It implements Parcelable so an instance can travel inside an Android
 * Parcel. CREATOR rebuilds an instance by calling the Parcel constructor, which delegates to
 * readFromParcel. writeToParcel and readFromParcel must visit the fields in the same order,
 * because a Parcel is read back in sequence with no field names.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Transportista;

import java.util.ArrayList;

public class ClienteByCuitResponse implements Parcelable{

    private Cliente cliente;
    private ArrayList<Contacto> contactos;
    private Api api;
    private ArrayList<Transportista> transportes;
    private String error;

    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild an object and
     * newArray to allocate arrays of them.
     */
    public static final Creator<ClienteByCuitResponse> CREATOR = new Creator<ClienteByCuitResponse>() {
        public ClienteByCuitResponse createFromParcel(Parcel parcel) {
            return new ClienteByCuitResponse(parcel);
        }
        public ClienteByCuitResponse[] newArray(int size) {
            return new ClienteByCuitResponse[size];
        }
    };

    public ClienteByCuitResponse(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors needing special handling.
     */
    public int describeContents() { return 0; }

    /**
     * The write order is cliente, contactos, api, transportes, error. readFromParcel reads in
     * exactly this order, so adding or moving a field means changing both methods together.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(cliente, flags);
        out.writeList(contactos);
        out.writeParcelable(api, flags);
        out.writeList(transportes);
        out.writeString(error);
    }

    private void readFromParcel(Parcel in) {
        cliente = in.readParcelable(Cliente.class.getClassLoader());
        // The Contacto class loader is passed so the list's elements can be recreated as that
        // type; transportes below does the same with Transportista.
        contactos = in.readArrayList(Contacto.class.getClassLoader());
        api = in.readParcelable(Api.class.getClassLoader());
        transportes = in.readArrayList(Transportista.class.getClassLoader());
        error = in.readString();
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public ArrayList<Contacto> getContactos() {
        return contactos;
    }

    public void setContactos(ArrayList<Contacto> contactos) {
        this.contactos = contactos;
    }

    public ArrayList<Transportista> getTransportes() {
        return transportes;
    }

    public void setTransportes(ArrayList<Transportista> transportes) {
        this.transportes = transportes;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
