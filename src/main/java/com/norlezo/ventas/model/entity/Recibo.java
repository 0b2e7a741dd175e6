/*
 * Holds one receipt record as a mutable bean, with a numeric id and every other value kept as a
 * string. Those values include dates, client and representative data, the cash, dollar and cheque
 * amounts, the total, and links to an order and a PDF. It implements Parcelable: writeToParcel
 * writes the id as a long followed by the strings in a fixed sequence, and readFromParcel reads
 * them back in that same sequence. CREATOR lets Android rebuild instances from a parcel, and the
 * accessors do no parsing or validation.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Recibo  implements Parcelable {

    /**
     * The only non-string field; it is 0 after the no-argument constructor, is parceled with
     * writeLong, and must be read with readLong before any string.
     */
    private long id;
    private String anio;
    private String numero;
    private String fecha;
    private String lugar;
    private String usuario;
    private String cliente;
    private String cliente_cuit;
    private String cliente_nombre;

    private String representante_nombre;
    private String representante_dni;

    /**
     * efectivo, dolares, cheques_monto and total are independent strings; no code here parses them
     * or checks that total matches the other amounts.
     */
    private String efectivo;
    private String dolares;
    private String cheques_monto;
    private String total;
    private String cheques_listado;

    /**
     * Unlike Producto, which holds a Pedido object, this class refers to the order only through
     * the pedido_id and pedido strings, and nothing here keeps the two consistent.
     */
    private String pedido_id;
    private String pdf;
    private String vendedor;
    private String vendedor_nombre;
    private String comprobante;
    private String usuario_nombre;
    private String pedido;

    /**
     * Leaves id at 0 and every string null.
     */
    public Recibo() {
    }

    /**
     * Sets only the id; all strings stay null until their setters are called.
     */
    public Recibo(long id) {
        this.id = id;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }
    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getCliente_cuit() {
        return cliente_cuit;
    }

    public void setCliente_cuit(String cliente_cuit) {
        this.cliente_cuit = cliente_cuit;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getRepresentante_nombre() {
        return representante_nombre;
    }

    public void setRepresentante_nombre(String representante_nombre) {
        this.representante_nombre = representante_nombre;
    }

    public String getRepresentante_dni() {
        return representante_dni;
    }

    public void setRepresentante_dni(String representante_dni) {
        this.representante_dni = representante_dni;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(String efectivo) {
        this.efectivo = efectivo;
    }

    public String getDolares() {
        return dolares;
    }

    public void setDolares(String dolares) {
        this.dolares = dolares;
    }

    public String getCheques_monto() {
        return cheques_monto;
    }

    public void setCheques_monto(String cheques_monto) {
        this.cheques_monto = cheques_monto;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCheques_listado() {
        return cheques_listado;
    }

    public void setCheques_listado(String cheques_listado) {
        this.cheques_listado = cheques_listado;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedor_nombre() {
        return vendedor_nombre;
    }

    public void setVendedor_nombre(String vendedor_nombre) {
        this.vendedor_nombre = vendedor_nombre;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getUsuario_nombre() {
        return usuario_nombre;
    }

    public void setUsuario_nombre(String usuario_nombre) {
        this.usuario_nombre = usuario_nombre;
    }

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    /**
     * Returning 0 flags no special contents such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence differs from the declaration order: usuario_nombre goes right after
     * representante_nombre and before representante_dni. readFromParcel follows the same sequence,
     * so a new field must be added at matching positions in both methods, or every later value
     * shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.anio);
        dest.writeString(this.numero);
        dest.writeString(this.fecha);
        dest.writeString(this.lugar);
        dest.writeString(this.usuario);
        dest.writeString(this.cliente);
        dest.writeString(this.cliente_cuit);
        dest.writeString(this.cliente_nombre);
        dest.writeString(this.representante_nombre);
        dest.writeString(this.usuario_nombre);
        dest.writeString(this.representante_dni);
        dest.writeString(this.efectivo);
        dest.writeString(this.dolares);
        dest.writeString(this.cheques_monto);
        dest.writeString(this.total);
        dest.writeString(this.cheques_listado);
        dest.writeString(this.pedido_id);
        dest.writeString(this.pdf);
        dest.writeString(this.vendedor);
        dest.writeString(this.vendedor_nombre);
        dest.writeString(this.comprobante);
        dest.writeString(this.pedido);
    }

    /**
     * Called by CREATOR; expects a parcel produced by writeToParcel of this class.
     */
    public Recibo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Position alone decides which field receives each value, so this must mirror writeToParcel
     * one for one, starting with readLong for id.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.anio = in.readString();
        this.numero = in.readString();
        this.fecha = in.readString();
        this.lugar = in.readString();
        this.usuario = in.readString();
        this.cliente = in.readString();
        this.cliente_cuit = in.readString();
        this.cliente_nombre = in.readString();
        this.representante_nombre = in.readString();
        this.usuario_nombre = in.readString();
        this.representante_dni = in.readString();
        this.efectivo = in.readString();
        this.dolares = in.readString();
        this.cheques_monto = in.readString();
        this.total = in.readString();
        this.cheques_listado = in.readString();
        this.pedido_id = in.readString();
        this.pdf = in.readString();
        this.vendedor = in.readString();
        this.vendedor_nombre = in.readString();
        this.comprobante = in.readString();
        this.pedido = in.readString();
    }

    /**
     * Android locates this field by the name CREATOR when unmarshalling a Recibo. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<Recibo> CREATOR = new Parcelable.Creator<Recibo>() {
        @Override
        public Recibo createFromParcel(Parcel source) {
            return new Recibo(source);
        }

        @Override
        public Recibo[] newArray(int size) {
            return new Recibo[size];
        }
    };
}
