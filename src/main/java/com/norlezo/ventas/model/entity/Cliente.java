/*
 * Carries one client's data between Android components by writing its fields to a Parcel and
 * reading them back in the same sequence. CREATOR lets the platform rebuild an instance through
 * the Parcel constructor, which hands off to readFromParcel. writeToParcel is the other half of
 * that pair, and the two must list the same fields in the same order with the same int or String
 * calls. Getters expose every field, but only some fields have setters, so values such as activo,
 * incobrable or the pedidos counters have no setter here.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Client record passed between Android components as a Parcelable. Most values are text as the
 * server sends them; activo, cortinas, herrajes and incobrable are int flags (1 = yes).
 */
public class Cliente implements Parcelable {

    /**
     * The four int fields (activo, cortinas, herrajes and incobrable) are the only ones parceled
     * with writeInt; an object made with the empty constructor holds 0 in each of them, which is
     * not the yes value 1.
     */
    private int activo;
    /**
     * Amounts, limits, counts and percentages are kept as the text received, so a caller must
     * parse them before doing any arithmetic.
     */
    private String cc_monto;
    private String cc_plazo;
    private String cheques;
    private String comentarios;
    private String comision;
    private String contactos_alerta;
    private String coordenadas;
    private int cortinas;
    private String cuenta_corriente;
    private String cuit;
    private String descuento;
    private String direccion;
    private String direccion_comercial;
    private String direccion_entrega;
    private String forma_entrega;
    private String forma_pago;
    private int herrajes;
    private int incobrable;
    private String nombre;
    private String nombre_busquedas;
    private String nombre_completo;
    private String nombre_corto;
    private String pedidos_30;
    private String pedidos_90;
    private String pedidos_entregas;
    private String pedidos_pago;
    private String razon_social;
    private String tipo_precio;
    private String tipo_venta;
    private String vendedor;
    private String vendedor_nombre;

    /**
     * The Android framework uses this to recreate a Cliente from a Parcel and to allocate arrays
     * of clients when a typed array is unparceled.
     */
    public static final Creator<Cliente> CREATOR = new Creator<Cliente>() {
        @Override
        public Cliente createFromParcel(Parcel in) {
            return new Cliente(in);
        }

        @Override
        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };

    /**
     * Leaves every String null and every int 0 until the setters fill them.
     */
    public Cliente() {
    }

    /**
     * The parcel must have been written by writeToParcel, or the sequential reads fall out of step
     * and fields receive each other's data.
     */
    public Cliente(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content a Parcel
     * reports through this flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeInt(this.activo);
        dest.writeString(this.cc_monto);
        dest.writeString(this.cc_plazo);
        dest.writeString(this.cheques);
        dest.writeString(this.comentarios);
        dest.writeString(this.comision);
        dest.writeString(this.contactos_alerta);
        dest.writeString(this.coordenadas);
        // cortinas is the second int, placed between coordenadas and cuenta_corriente;
        // readFromParcel reads it at the same slot, so moving the call in only one method shifts
        // every later field onto the wrong value.
        dest.writeInt(this.cortinas);
        dest.writeString(this.cuenta_corriente);
        dest.writeString(this.cuit);
        dest.writeString(this.descuento);
        dest.writeString(this.direccion);
        dest.writeString(this.direccion_comercial);
        dest.writeString(this.direccion_entrega);
        dest.writeString(this.forma_entrega);
        dest.writeString(this.forma_pago);
        // herrajes and incobrable are two ints in a row; swapping them here without also swapping
        // the reads would silently exchange the two flags, because both slots hold ints.
        dest.writeInt(this.herrajes);
        dest.writeInt(this.incobrable);
        dest.writeString(this.nombre);
        dest.writeString(this.nombre_busquedas);
        dest.writeString(this.nombre_completo);
        dest.writeString(this.nombre_corto);
        dest.writeString(this.pedidos_30);
        dest.writeString(this.pedidos_90);
        dest.writeString(this.pedidos_entregas);
        dest.writeString(this.pedidos_pago);
        dest.writeString(this.razon_social);
        dest.writeString(this.tipo_precio);
        dest.writeString(this.tipo_venta);
        dest.writeString(this.vendedor);
        // writeString accepts null and readString returns null for it, so unset text fields come
        // back as null after the round trip.
        dest.writeString(this.vendedor_nombre);
    }

    /**
     * Reads strictly in sequence from the parcel's current position; a field added to
     * writeToParcel but not here would shift every following read by one value and leave later
     * fields with the wrong data.
     */
    private void readFromParcel(Parcel in) {
        this.activo = in.readInt();
        this.cc_monto = in.readString();
        this.cc_plazo = in.readString();
        this.cheques = in.readString();
        this.comentarios = in.readString();
        this.comision = in.readString();
        this.contactos_alerta = in.readString();
        this.coordenadas = in.readString();
        this.cortinas = in.readInt();
        this.cuenta_corriente = in.readString();
        this.cuit = in.readString();
        this.descuento = in.readString();
        this.direccion = in.readString();
        this.direccion_comercial = in.readString();
        this.direccion_entrega = in.readString();
        this.forma_entrega = in.readString();
        this.forma_pago = in.readString();
        this.herrajes = in.readInt();
        // incobrable is the last int; every field from nombre on is read as a String.
        this.incobrable = in.readInt();
        this.nombre = in.readString();
        this.nombre_busquedas = in.readString();
        this.nombre_completo = in.readString();
        this.nombre_corto = in.readString();
        this.pedidos_30 = in.readString();
        this.pedidos_90 = in.readString();
        this.pedidos_entregas = in.readString();
        this.pedidos_pago = in.readString();
        this.razon_social = in.readString();
        this.tipo_precio = in.readString();
        this.tipo_venta = in.readString();
        this.vendedor = in.readString();
        this.vendedor_nombre = in.readString();
    }

    public int getActivo() {
        return activo;
    }

    public String getCc_monto() {
        return cc_monto;
    }

    public String getCc_plazo() {
        return cc_plazo;
    }

    public String getCheques() {
        return cheques;
    }

    public String getComentarios() {
        return comentarios;
    }

    /**
     * Setters store the given value without any check; any string, null included, is kept and then
     * parceled as it is.
     */
    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getComision() {
        return comision;
    }

    public String getContactos_alerta() {
        return contactos_alerta;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    /**
     * The coordinates are kept as one text value; nothing here splits or validates them.
     */
    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
    }

    public int getCortinas() {
        return cortinas;
    }

    /**
     * Takes any int, not only 0 or 1, and the value is parceled unchanged.
     */
    public void setCortinas(int cortinas) {
        this.cortinas = cortinas;
    }

    public String getCuenta_corriente() {
        return cuenta_corriente;
    }

    public void setCuenta_corriente(String cuenta_corriente) {
        this.cuenta_corriente = cuenta_corriente;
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

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getDireccion_comercial() {
        return direccion_comercial;
    }

    public String getDireccion_entrega() {
        return direccion_entrega;
    }

    public void setDireccion_entrega(String direccion_entrega) {
        this.direccion_entrega = direccion_entrega;
    }

    public String getForma_entrega() {
        return forma_entrega;
    }

    public void setForma_entrega(String forma_entrega) {
        this.forma_entrega = forma_entrega;
    }

    public String getForma_pago() {
        return forma_pago;
    }

    public void setForma_pago(String forma_pago) {
        this.forma_pago = forma_pago;
    }

    public int getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(int herrajes) {
        this.herrajes = herrajes;
    }

    /**
     * There is no setter for this flag, so it holds the value from the parcel or 0 on an object
     * made with the empty constructor.
     */
    public int getIncobrable() {
        return incobrable;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre_busquedas() {
        return nombre_busquedas;
    }

    public String getNombre_completo() {
        return nombre_completo;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }

    public void setNombre_corto(String nombre_corto) {
        this.nombre_corto = nombre_corto;
    }

    public String getPedidos_30() {
        return pedidos_30;
    }

    public String getPedidos_90() {
        return pedidos_90;
    }

    public String getPedidos_entregas() {
        return pedidos_entregas;
    }

    public String getPedidos_pago() {
        return pedidos_pago;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getVendedor() {
        return vendedor;
    }

    public String getVendedor_nombre() {
        return vendedor_nombre;
    }
}
