/*
 * Holds a list of VentaCobro with an error String and an Api object, and can travel between
 * Android components as a Parcelable. writeToParcel writes the list, the error and the Api in that
 * order, and readFromParcel, called from the Parcel constructor, reads them back in that same
 * order.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.VentaCobro;

import java.util.List;

public class VentasCobrosResponse implements Parcelable {


    /**
     * Android finds this field by the name CREATOR; createFromParcel delegates to the Parcel
     * constructor and newArray only allocates a null-filled array.
     */
    public static final Creator<VentasCobrosResponse> CREATOR = new Creator<VentasCobrosResponse>() {
        @Override
        public VentasCobrosResponse createFromParcel(Parcel source) {
            return new VentasCobrosResponse(source);
        }

        @Override
        public VentasCobrosResponse[] newArray(int size) {
            return new VentasCobrosResponse[size];
        }
    };
    private List<VentaCobro> ventas_cobros;
    private String error;
    private Api api;

    public VentasCobrosResponse(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is list, error, Api, which differs from StockMovimientosResponse (list,
        // Api, error); each class's readFromParcel must follow its own writeToParcel exactly.
        dest.writeList(this.ventas_cobros);
        dest.writeString(this.error);
        dest.writeParcelable(this.api, flags);
    }

    private void readFromParcel(Parcel in) {
        // readArrayList returns a raw ArrayList resolved with the VentaCobro class loader, so
        // element types go unchecked, and a list written as null is read back as null.
        this.ventas_cobros = in.readArrayList(VentaCobro.class.getClassLoader());
        this.error = in.readString();
        this.api = in.readParcelable(Api.class.getClassLoader());
    }

    public List<VentaCobro> getVentas_cobros() {
        return ventas_cobros;
    }

    public void setVentas_cobros(List<VentaCobro> ventas_cobros) {
        this.ventas_cobros = ventas_cobros;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
