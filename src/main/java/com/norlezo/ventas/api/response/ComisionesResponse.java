/*
 * Gathers a User, lists of VendedorComision, VendedorPago and VendedorPagoPeriodo, one
 * VendedorComisionTotal, an Api object and an error string into one Parcelable response.
 * writeToParcel fills a Parcel, and readFromParcel reads it back through the constructor that
 * CREATOR calls. Both methods walk the seven fields in the same order, which the Parcel format
 * depends on since it stores no field names. The getters and setters only store and return
 * references.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.VendedorComision;
import com.norlezo.ventas.model.entity.VendedorComisionTotal;
import com.norlezo.ventas.model.entity.VendedorPago;
import com.norlezo.ventas.model.entity.VendedorPagoPeriodo;

import java.util.List;

public class ComisionesResponse implements Parcelable {

    private User usuario;
    private List<VendedorComision> vendedor_comisiones;
    private VendedorComisionTotal vendedor_comisiones_totales;
    private List<VendedorPago> vendedor_pagos;
    private List<VendedorPagoPeriodo> vendedor_pagos_periodos;
    private Api api;
    private String error;

    /**
     * The framework calls createFromParcel to rebuild an instance from a Parcel and newArray to
     * allocate typed arrays.
     */
    public static final Creator<ComisionesResponse> CREATOR = new Creator<ComisionesResponse>() {
        public ComisionesResponse createFromParcel(Parcel parcel) {
            return new ComisionesResponse(parcel);
        }
        public ComisionesResponse[] newArray(int size) {
            return new ComisionesResponse[size];
        }
    };

    /**
     * An instance built this way gets every field value from readFromParcel.
     */
    public ComisionesResponse(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors needing special handling.
     */
    public int describeContents() { return 0; }

    /**
     * The seven writes follow a fixed pattern: parcelable, list, parcelable, list, list,
     * parcelable, string. Swapping any two here without the same change in readFromParcel would
     * misread every later field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(usuario, flags);
        out.writeList(vendedor_comisiones);
        out.writeParcelable(vendedor_comisiones_totales, flags);
        out.writeList(vendedor_pagos);
        out.writeList(vendedor_pagos_periodos);
        out.writeParcelable(api, flags);
        out.writeString(error);
    }

    /**
     * Mirrors writeToParcel step by step. Each readParcelable or readArrayList gets the element
     * type's class loader, so nested objects can be rebuilt.
     */
    private void readFromParcel(Parcel in) {
        usuario = in.readParcelable(User.class.getClassLoader());
        // The fields are declared as List, but readArrayList yields an ArrayList, so a non-null
        // list comes back as an ArrayList whatever list type was written.
        vendedor_comisiones = in.readArrayList(VendedorComision.class.getClassLoader());
        vendedor_comisiones_totales = in.readParcelable(VendedorComisionTotal.class.getClassLoader());
        vendedor_pagos = in.readArrayList(VendedorPago.class.getClassLoader());
        vendedor_pagos_periodos = in.readArrayList(VendedorPagoPeriodo.class.getClassLoader());
        api = in.readParcelable(Api.class.getClassLoader());
        error = in.readString();
    }

    public User getUsuario() {
        return usuario;
    }

    public void setUsuario(User usuario) {
        this.usuario = usuario;
    }

    public List<VendedorComision> getVendedor_comisiones() {
        return vendedor_comisiones;
    }

    public void setVendedor_comisiones(List<VendedorComision> vendedor_comisiones) {
        this.vendedor_comisiones = vendedor_comisiones;
    }

    public VendedorComisionTotal getVendedor_comisiones_totales() {
        return vendedor_comisiones_totales;
    }

    public void setVendedor_comisiones_totales(VendedorComisionTotal vendedor_comisiones_totales) {
        this.vendedor_comisiones_totales = vendedor_comisiones_totales;
    }

    public List<VendedorPago> getVendedor_pagos() {
        return vendedor_pagos;
    }

    public void setVendedor_pagos(List<VendedorPago> vendedor_pagos) {
        this.vendedor_pagos = vendedor_pagos;
    }

    public List<VendedorPagoPeriodo> getVendedor_pagos_periodos() {
        return vendedor_pagos_periodos;
    }

    public void setVendedor_pagos_periodos(List<VendedorPagoPeriodo> vendedor_pagos_periodos) {
        this.vendedor_pagos_periodos = vendedor_pagos_periodos;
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
