/*
 * Carries a cliente_id, a single ClienteNotaDeposito called notas, an Api object and an error
 * string, made Parcelable for passing between Android components. CREATOR hands each Parcel to the
 * constructor, which fills the fields through readFromParcel. The write and read methods share one
 * fixed field order.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.ClienteNotaDeposito;

public class ClienteNotasResponse implements Parcelable{

    private String cliente_id;
    private ClienteNotaDeposito notas;
    private Api api;
    private String error;

    public static final Creator<ClienteNotasResponse> CREATOR = new Creator<ClienteNotasResponse>() {
        public ClienteNotasResponse createFromParcel(Parcel parcel) { return new ClienteNotasResponse(parcel); }
        public ClienteNotasResponse[] newArray(int size) {
            return new ClienteNotasResponse[size];
        }
    };

    public ClienteNotasResponse(Parcel in) { readFromParcel(in); }

    public int describeContents() { return 0; }

    /**
     * Writes cliente_id, notas, api and error in this order. readFromParcel must read the same
     * sequence, or every later value is taken from the wrong position.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cliente_id);
        out.writeParcelable(notas, flags);
        out.writeParcelable(api, flags);
        out.writeString(error);
    }

    /**
     * notas and api are read with their own class loaders, so the nested Parcelable types can be
     * found when the Parcel is unpacked.
     */
    private void readFromParcel(Parcel in) {
        cliente_id = in.readString();
        notas = in.readParcelable(ClienteNotaDeposito.class.getClassLoader());
        api = in.readParcelable(Api.class.getClassLoader());
        error = in.readString();
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public ClienteNotaDeposito getNotas() {
        return notas;
    }

    public void setNotas(ClienteNotaDeposito notas) {
        this.notas = notas;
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
