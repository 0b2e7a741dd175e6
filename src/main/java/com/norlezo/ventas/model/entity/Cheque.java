/*
 * Parcelable record with a long id, two int fields and twenty-eight string fields, which can be
 * built empty, with only an id, or from an Android Parcel. writeToParcel flattens all 31 fields in
 * one fixed order, and readFromParcel restores them in the same order. It uses writeLong/readLong
 * for id, writeInt/readInt for cargado and es_pago, and strings for everything else, amounts and
 * dates included. CREATOR is how Android rebuilds a Cheque or an array of them from a Parcel.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Cheque implements Parcelable{

    /**
     * This is a primitive long, so an unset id reads as 0 and never as null; the Cheque(long)
     * constructor sets only this field.
     */
    private long id;
    /**
     * This is one of only two int fields and defaults to 0; it travels through writeInt/readInt at
     * position 2 of the parcel order.
     */
    private int cargado;
    private String banco;
    private String sucursal;
    private String serie;
    private String cuit;
    private String cliente;
    private String fecha_emision;
    private String fecha_cobro;
    /**
     * The amount is kept as text, so for example "1500.50" stays a string here; any sum or
     * comparison needs the caller to parse it and to handle null.
     */
    private String monto;
    private String poseedor;
    private String estado;
    private String depositado;
    private String usado;
    private String operacion;
    private String usuario;
    private String fecha_alta;
    private String descripcion_uso;
    private String imagen;
    private String cliente_nombre;
    private String rech_gastos;
    private String rech_intereses;
    private String vendedor;
    private String vendedor_nombre;
    private String sacar;
    private String imagen_rechazo_frente;
    private String imagen_rechazo_dorso;
    private String imagen_rechazo_banco;
    /**
     * This is the second int field, at position 29 of the parcel order between
     * imagen_rechazo_banco and pago_id; both parcel methods must keep it there with the int calls.
     */
    private int es_pago;
    /**
     * pago_id and pedido_id are strings, unlike the long id, so they may be null and compare as
     * text.
     */
    private String pago_id;
    private String pedido_id;

    /**
     * Android requires this field under the exact name CREATOR; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<Cheque> CREATOR = new Creator<Cheque>() {
        @Override
        public Cheque createFromParcel(Parcel in) {
            return new Cheque(in);
        }

        @Override
        public Cheque[] newArray(int size) {
            return new Cheque[size];
        }
    };

    /**
     * Leaves id, cargado and es_pago at 0 and all 28 strings null, so the setters can fill it in.
     */
    public Cheque() {
    }

    /**
     * Only the id is set; writing such an object to a Parcel sends that id followed by two zeros
     * and 28 nulls in the usual order.
     */
    public Cheque(long id) {
        this.id = id;
    }

    /**
     * Fills every field through readFromParcel, so the Parcel must have been written by this
     * class's writeToParcel and be positioned at the start of a Cheque.
     */
    public Cheque(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returning 0 declares that no file descriptors or other special objects are flattened.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the format: 31 values, with a long first, then an int, 26 strings, an int
        // at position 29 and two final strings. readFromParcel must read the same types in exactly
        // this sequence, and any new field must be added to both methods at the same position.
        dest.writeLong(this.id);
        dest.writeInt(this.cargado);
        dest.writeString(this.banco);
        dest.writeString(this.sucursal);
        dest.writeString(this.serie);
        dest.writeString(this.cuit);
        dest.writeString(this.cliente);
        dest.writeString(this.fecha_emision);
        dest.writeString(this.fecha_cobro);
        dest.writeString(this.monto);
        dest.writeString(this.poseedor);
        dest.writeString(this.estado);
        dest.writeString(this.depositado);
        dest.writeString(this.usado);
        dest.writeString(this.operacion);
        dest.writeString(this.usuario);
        dest.writeString(this.fecha_alta);
        dest.writeString(this.descripcion_uso);
        dest.writeString(this.imagen);
        dest.writeString(this.cliente_nombre);
        dest.writeString(this.rech_gastos);
        dest.writeString(this.rech_intereses);
        dest.writeString(this.vendedor);
        dest.writeString(this.vendedor_nombre);
        dest.writeString(this.sacar);
        dest.writeString(this.imagen_rechazo_frente);
        dest.writeString(this.imagen_rechazo_dorso);
        dest.writeString(this.imagen_rechazo_banco);
        // es_pago is written as an int, so reading it on the other side with readString or at
        // another position would throw off every field that follows.
        dest.writeInt(this.es_pago);
        dest.writeString(this.pago_id);
        dest.writeString(this.pedido_id);
    }

    /**
     * Values are read back by position; swapping banco and sucursal here, for example, would give
     * each field the other's value without any error, and reading the wrong type would corrupt
     * everything after it.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.cargado = in.readInt();
        this.banco = in.readString();
        this.sucursal = in.readString();
        this.serie = in.readString();
        this.cuit = in.readString();
        this.cliente = in.readString();
        this.fecha_emision = in.readString();
        this.fecha_cobro = in.readString();
        this.monto = in.readString();
        this.poseedor = in.readString();
        this.estado = in.readString();
        this.depositado = in.readString();
        this.usado = in.readString();
        this.operacion = in.readString();
        this.usuario = in.readString();
        this.fecha_alta = in.readString();
        this.descripcion_uso = in.readString();
        this.imagen = in.readString();
        this.cliente_nombre = in.readString();
        this.rech_gastos = in.readString();
        this.rech_intereses = in.readString();
        this.vendedor = in.readString();
        this.vendedor_nombre = in.readString();
        this.sacar = in.readString();
        this.imagen_rechazo_frente = in.readString();
        this.imagen_rechazo_dorso = in.readString();
        this.imagen_rechazo_banco = in.readString();
        this.es_pago = in.readInt();
        this.pago_id = in.readString();
        this.pedido_id = in.readString();
    }

    /**
     * Plain accessors with no checks; string setters accept null, and writeString/readString carry
     * that null through the parcel unchanged.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCargado() {
        return cargado;
    }

    public void setCargado(int cargado) {
        this.cargado = cargado;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getFecha_emision() {
        return fecha_emision;
    }

    public void setFecha_emision(String fecha_emision) {
        this.fecha_emision = fecha_emision;
    }

    public String getFecha_cobro() {
        return fecha_cobro;
    }

    public void setFecha_cobro(String fecha_cobro) {
        this.fecha_cobro = fecha_cobro;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getPoseedor() {
        return poseedor;
    }

    public void setPoseedor(String poseedor) {
        this.poseedor = poseedor;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDepositado() {
        return depositado;
    }

    public void setDepositado(String depositado) {
        this.depositado = depositado;
    }

    public String getUsado() {
        return usado;
    }

    public void setUsado(String usado) {
        this.usado = usado;
    }

    public String getOperacion() {
        return operacion;
    }

    public void setOperacion(String operacion) {
        this.operacion = operacion;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getDescripcion_uso() {
        return descripcion_uso;
    }

    public void setDescripcion_uso(String descripcion_uso) {
        this.descripcion_uso = descripcion_uso;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getRech_gastos() {
        return rech_gastos;
    }

    public void setRech_gastos(String rech_gastos) {
        this.rech_gastos = rech_gastos;
    }

    public String getRech_intereses() {
        return rech_intereses;
    }

    public void setRech_intereses(String rech_intereses) {
        this.rech_intereses = rech_intereses;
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

    public String getSacar() {
        return sacar;
    }

    public void setSacar(String sacar) {
        this.sacar = sacar;
    }

    public String getImagen_rechazo_frente() {
        return imagen_rechazo_frente;
    }

    public void setImagen_rechazo_frente(String imagen_rechazo_frente) {
        this.imagen_rechazo_frente = imagen_rechazo_frente;
    }

    public String getImagen_rechazo_dorso() {
        return imagen_rechazo_dorso;
    }

    public void setImagen_rechazo_dorso(String imagen_rechazo_dorso) {
        this.imagen_rechazo_dorso = imagen_rechazo_dorso;
    }

    public String getImagen_rechazo_banco() {
        return imagen_rechazo_banco;
    }

    public void setImagen_rechazo_banco(String imagen_rechazo_banco) {
        this.imagen_rechazo_banco = imagen_rechazo_banco;
    }

    /**
     * es_pago is a raw int; this class gives no meaning to particular values and does not check
     * them.
     */
    public int getEs_pago() {
        return es_pago;
    }

    public void setEs_pago(int es_pago) {
        this.es_pago = es_pago;
    }

    public String getPago_id() {
        return pago_id;
    }

    public void setPago_id(String pago_id) {
        this.pago_id = pago_id;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }
}
