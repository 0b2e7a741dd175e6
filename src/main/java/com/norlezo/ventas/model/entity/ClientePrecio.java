/*
 * Carries one client's special price for one product between screens as a Parcelable. The ten
 * String fields go out through writeToParcel and come back through CREATOR, the Parcel constructor
 * and readFromParcel in the same order. The empty constructor and the setters let a caller build a
 * price from scratch, while precio_lista_final, precio_moneda, semaforo and titulo have only
 * getters and stay null on such an instance.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Special price of one product for one client, passed between screens as a Parcelable.
 */
public class ClientePrecio implements Parcelable {

    /**
     * Prices, the discount and the currency are text, so any calculation needs the caller to parse
     * them; null is allowed and is parceled as null.
     */
    private String cliente;
    private String codigo_producto;
    private String cuit;
    private String descuento;
    private String precio;
    private String precio_lista_final;
    private String precio_moneda;
    private String semaforo;
    private String tipo_precio;
    private String titulo;

    public static final Creator<ClientePrecio> CREATOR = new Creator<ClientePrecio>() {
        @Override
        public ClientePrecio createFromParcel(Parcel in) {
            return new ClientePrecio(in);
        }

        @Override
        public ClientePrecio[] newArray(int size) {
            return new ClientePrecio[size];
        }
    };

    /**
     * A price built here and parceled before any setter runs comes back as ten null fields.
     */
    public ClientePrecio() {
    }

    public ClientePrecio(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.cliente);
        dest.writeString(this.codigo_producto);
        dest.writeString(this.cuit);
        dest.writeString(this.descuento);
        dest.writeString(this.precio);
        dest.writeString(this.precio_lista_final);
        dest.writeString(this.precio_moneda);
        dest.writeString(this.semaforo);
        dest.writeString(this.tipo_precio);
        dest.writeString(this.titulo);
    }

    /**
     * The reads must match writeToParcel slot for slot. Because all ten values are Strings, a
     * wrong order would not fail but would swap values, for example precio and precio_lista_final
     * trading places.
     */
    private void readFromParcel(Parcel in) {
        this.cliente = in.readString();
        this.codigo_producto = in.readString();
        this.cuit = in.readString();
        this.descuento = in.readString();
        this.precio = in.readString();
        this.precio_lista_final = in.readString();
        this.precio_moneda = in.readString();
        this.semaforo = in.readString();
        this.tipo_precio = in.readString();
        this.titulo = in.readString();
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getPrecio() {
        return precio;
    }

    /**
     * Stores the text unchanged; neither its number format nor its sign is checked.
     */
    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getPrecio_lista_final() {
        return precio_lista_final;
    }

    public String getPrecio_moneda() {
        return precio_moneda;
    }

    public String getSemaforo() {
        return semaforo;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getTitulo() {
        return titulo;
    }
}
