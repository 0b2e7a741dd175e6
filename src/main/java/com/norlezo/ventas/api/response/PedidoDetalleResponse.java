/*
 * Bundles everything about one order (its client, seller, order entity, products, payments,
 * delivery photos, notes, an Api object and an error) and makes the bundle Parcelable so it can
 * travel inside an Android Parcel. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor reads them back in that same order through readFromParcel. CREATOR is the
 * hook Android uses to rebuild single instances and typed arrays.
 */
package com.norlezo.ventas.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Delivery;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.Vendedor;

import java.util.List;

public class PedidoDetalleResponse implements Parcelable {

    private Cliente cliente;
    private Vendedor vendedor;
    private Pedido pedido;
    private List<Producto> pedido_productos;
    private List<Pago> pedido_pagos;
    private List<Delivery> fotos_entrega;
    private List<Nota> notas;

    private Api api;
    private String error;

    /**
     * Rebuilds an instance from a Parcel; CREATOR calls this constructor, and all field reads are
     * handed to readFromParcel.
     */
    public PedidoDetalleResponse(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Reads must follow exactly the order used in writeToParcel: cliente, vendedor, pedido, the
     * four lists, api, then error. Swapping any two lines would misread every value after them.
     */
    private void readFromParcel(Parcel in) {
        // Each class loader is passed so the Parcel can find the concrete class to instantiate. A
        // null written on the other side comes back as null.
        this.cliente = in.readParcelable(Cliente.class.getClassLoader());
        this.vendedor = in.readParcelable(Vendedor.class.getClassLoader());
        this.pedido = in.readParcelable(Pedido.class.getClassLoader());
        // readArrayList returns a raw ArrayList whose elements are read with the given loader, so
        // the element types are not checked against Producto here.
        this.pedido_productos = in.readArrayList(Producto.class.getClassLoader());
        this.pedido_pagos = in.readArrayList(Pago.class.getClassLoader());
        this.fotos_entrega = in.readArrayList(Delivery.class.getClassLoader());
        this.notas = in.readArrayList(Nota.class.getClassLoader());
        this.api = in.readParcelable(Api.class.getClassLoader());
        this.error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed through to the nested Parcelable writes; the lists below go through
        // writeList, which writes each element as a generic value.
        dest.writeParcelable(cliente, flags);
        dest.writeParcelable(vendedor, flags);
        dest.writeParcelable(pedido, flags);
        dest.writeList(pedido_productos);
        dest.writeList(pedido_pagos);
        dest.writeList(fotos_entrega);
        dest.writeList(notas);
        dest.writeParcelable(api, flags);
        dest.writeString(error);
    }

    public static final Parcelable.Creator<PedidoDetalleResponse> CREATOR = new Parcelable.Creator<PedidoDetalleResponse>() {

        @Override
        public PedidoDetalleResponse createFromParcel(Parcel source) {
            return new PedidoDetalleResponse(source);
        }

        @Override
        public PedidoDetalleResponse[] newArray(int size) {
            return new PedidoDetalleResponse[size];
        }

    };

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Vendedor getVendedor() {
        return vendedor;
    }

    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public List<Producto> getPedido_productos() {
        return pedido_productos;
    }

    public void setPedido_productos(List<Producto> pedido_productos) {
        this.pedido_productos = pedido_productos;
    }

    public List<Pago> getPedido_pagos() {
        return pedido_pagos;
    }

    public void setPedido_pagos(List<Pago> pedido_pagos) {
        this.pedido_pagos = pedido_pagos;
    }

    public List<Delivery> getFotos_entrega() {
        return fotos_entrega;
    }

    public void setFotos_entrega(List<Delivery> fotos_entrega) {
        this.fotos_entrega = fotos_entrega;
    }

    public List<Nota> getNotas() {
        return notas;
    }

    public void setNotas(List<Nota> notas) {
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
