/*
 * Holds a list of StockMovimiento with an Api object and an error String, and can travel between
 * Android components as a Parcelable. writeToParcel writes the list, the Api and the error in that
 * order, and the Parcel constructor calls readFromParcel, which reads them in the same order.
 * CREATOR is what the framework uses to call that constructor.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.StockMovimiento;

import java.util.List;

public class StockMovimientosResponse implements Parcelable {


    /**
     * Android looks up this field by the name CREATOR; createFromParcel forwards to the Parcel
     * constructor, and newArray returns an array filled with nulls.
     */
    public static final Creator<StockMovimientosResponse> CREATOR = new Creator<StockMovimientosResponse>() {
        @Override
        public StockMovimientosResponse createFromParcel(Parcel source) {
            return new StockMovimientosResponse(source);
        }

        @Override
        public StockMovimientosResponse[] newArray(int size) {
            return new StockMovimientosResponse[size];
        }
    };
    private List<StockMovimiento> stock_movimientos;
    private Api api;
    private String error;

    public StockMovimientosResponse(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel depends on this exact order (list, then Api, then error); a change to one
        // method needs the same change to the other, or later values are read from the wrong
        // positions.
        dest.writeList(this.stock_movimientos);
        dest.writeParcelable(this.api, flags);
        dest.writeString(this.error);
    }

    private void readFromParcel(Parcel in) {
        // readArrayList returns a raw ArrayList, so the element type is not checked here; the
        // StockMovimiento class loader is used to resolve Parcelable elements, and a list written
        // as null comes back as null.
        this.stock_movimientos = in.readArrayList(StockMovimiento.class.getClassLoader());
        this.api = in.readParcelable(Api.class.getClassLoader());
        this.error = in.readString();
    }

    public List<StockMovimiento> getStock_movimientos() {
        return stock_movimientos;
    }

    public void setStock_movimientos(List<StockMovimiento> stock_movimientos) {
        this.stock_movimientos = stock_movimientos;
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
