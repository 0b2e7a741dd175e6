/*
 * Holds a Vendedor, a Presupuesto and a list of PresupuestoProducto, plus api and error fields,
 * and can travel between Android components as a Parcelable. writeToParcel writes the Vendedor,
 * the Presupuesto and the product list in that order. The Parcel constructor hands off to
 * readFromParcel, which reads them back in the same order, and CREATOR exposes that constructor to
 * the framework.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.PresupuestoProducto;
import com.norlezo.ventas.model.entity.Vendedor;

import java.util.ArrayList;
import java.util.List;

public class PresupuestoDetalleResponse  implements Parcelable {

    /**
     * Android finds this static field by the exact name CREATOR when rebuilding instances from a
     * Parcel; createFromParcel delegates to the Parcel constructor, and newArray only allocates an
     * array of nulls.
     */
    public static final Creator<PresupuestoDetalleResponse> CREATOR = new Creator<PresupuestoDetalleResponse>() {
        @Override
        public PresupuestoDetalleResponse createFromParcel(Parcel in) {
            return new PresupuestoDetalleResponse(in);
        }

        @Override
        public PresupuestoDetalleResponse[] newArray(int size) {
            return new PresupuestoDetalleResponse[size];
        }
    };

    private Vendedor vendedor;
    private Presupuesto presupuesto;
    private List<PresupuestoProducto> presupuesto_productos;
    private Api api;
    private String error;

    public PresupuestoDetalleResponse(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        // Returns 0, which declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads these three values back in exactly this sequence, so adding,
        // removing or reordering a write here needs the matching change there; a null Vendedor or
        // Presupuesto is written as a null marker and comes back as null.
        dest.writeParcelable(this.vendedor, flags);
        dest.writeParcelable(this.presupuesto, flags);
        dest.writeList(this.presupuesto_productos);
    }

    private void readFromParcel(Parcel in) {
        this.vendedor = in.readParcelable(Vendedor.class.getClassLoader());
        this.presupuesto = in.readParcelable(Presupuesto.class.getClassLoader());
        // A fresh list is needed because readList appends into the list it is given; if a null
        // list was written, this stays an empty list rather than null.
        this.presupuesto_productos = new ArrayList<PresupuestoProducto>();
        in.readList(this.presupuesto_productos, PresupuestoProducto.class.getClassLoader());
    }

    public Vendedor getVendedor() {
        return vendedor;
    }

    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    public Presupuesto getPresupuesto() {
        return presupuesto;
    }

    public void setPresupuesto(Presupuesto presupuesto) {
        this.presupuesto = presupuesto;
    }

    public List<PresupuestoProducto> getPresupuesto_productos() {
        return presupuesto_productos;
    }

    public void setPresupuesto_productos(List<PresupuestoProducto> presupuesto_productos) {
        this.presupuesto_productos = presupuesto_productos;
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
