/*
 * Carries a sales-detail report, made of an info string, a list of DetalleVentas rows and a
 * DetalleVentasTotal, together with api and error, and makes it Parcelable so Android can pass it
 * between components. writeToParcel and readFromParcel must handle the same five fields in the
 * same order: string, list, parcelable, string, parcelable. Every rebuild goes from CREATOR
 * through the Parcel constructor into readFromParcel, so a field added to one side but not the
 * other shifts every value read after it.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.DetalleVentas;
import com.norlezo.ventas.model.entity.DetalleVentasTotal;

import java.util.List;

public class DetalleVentasResponse implements Parcelable {


    private String mostrando_info;
    private List<DetalleVentas> reporte;
    private DetalleVentasTotal total;
    private String error;
    private Api api;




    /**
     * The only constructor takes a Parcel, so no instance can be built with no arguments; the
     * setters can only change an instance that has already been rebuilt.
     */
    public DetalleVentasResponse(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mostrando_info);
        // writeList writes each element by value, so each DetalleVentas must be a type Parcel can
        // write; a null list is written as null and read back as null.
        dest.writeList(reporte);
        // Nested parcelables are written with the same flags passed in; a null total or api is
        // recorded as null and comes back as null.
        dest.writeParcelable(total, flags);
        dest.writeString(error);
        dest.writeParcelable(api, flags);
    }
    private void readFromParcel(Parcel in){
        mostrando_info = in.readString();
        // Must mirror writeList in writeToParcel
        reporte = in.readArrayList(DetalleVentas.class.getClassLoader());
        // Each read passes its own type's class loader so that Parcel can find the concrete class
        // when it rebuilds nested objects.
        total = in.readParcelable(DetalleVentasTotal.class.getClassLoader());
        error = in.readString();
        api = in.readParcelable(Api.class.getClassLoader());

    }


    public static final Parcelable.Creator<DetalleVentasResponse> CREATOR = new Parcelable.Creator<DetalleVentasResponse>() {
        @Override
        public DetalleVentasResponse createFromParcel(Parcel in) {
            return new DetalleVentasResponse(in);
        }

        @Override
        public DetalleVentasResponse[] newArray(int size) {
            return new DetalleVentasResponse[size];
        }
    };
    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public String getMostrando_info() {
        return mostrando_info;
    }

    public void setMostrando_info(String mostrando_info) {
        this.mostrando_info = mostrando_info;
    }

    public List<DetalleVentas> getReporte() {
        return reporte;
    }

    public void setReporte(List<DetalleVentas> reporte) {
        this.reporte = reporte;
    }


    public DetalleVentasTotal getTotal() {
        return total;
    }

    public void setTotal(DetalleVentasTotal total) {
        this.total = total;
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
