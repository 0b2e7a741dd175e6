/*
 * Carries one payment between screens. An instance is built empty or with just its tipo_pago and
 * then filled through setters, or it is rebuilt from a parcel through CREATOR. All thirty-six
 * fields are strings, and writeToParcel and readFromParcel move them in the same fixed order, so a
 * null field comes back as null. Only some fields have setters. Fields such as cheque, deposito,
 * efectivo, vendedor and verificado are set in this class only by readFromParcel.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payment of an order or client, passed between screens as a Parcelable. Every value is text as
 * the server sends it.
 */
public class Pago implements Parcelable {

    private String id;
    private String banco;
    private String caja;
    private String cajaDestino;
    private String cheque;
    private String cheque_id;
    private String cliente_cuit;
    private String cliente_nombre;
    private String comprobante;
    /**
     * cotizacion_dolar, monto and monto_usd are independent strings, and nothing in this class
     * converts between them. A caller that changes monto must update monto_usd itself if both
     * should agree.
     */
    private String cotizacion_dolar;
    private String cuenta;
    /**
     * There are three CUIT-named fields: cuit, cuitCliente and cliente_cuit. Each has its own
     * getter and only the first two have setters, so writing one does not change the others.
     */
    private String cuit;
    private String cuitCliente;
    private String deposito;
    private String deposito_banco;
    private String deposito_cuenta;
    private String descipcion_completa;
    private String descripcion;
    private String detalle;
    private String efectivo;
    private String fecha_emision;
    private String fecha_pago;
    private String moneda;
    private String monto;
    private String monto_usd;
    private String notas;
    private String pago_especial;
    /**
     * pago_verificado and verificado are separate fields without setters, and each is returned as
     * it was read from the parcel.
     */
    private String pago_verificado;
    private String pedido_color;
    private String pedido_id;
    private String pedido_pago;
    private String serie;
    private String sucursal;
    private String tipo_pago;
    private String vendedor;
    private String verificado;

    public static final Creator<Pago> CREATOR = new Creator<Pago>() {
        @Override
        public Pago createFromParcel(Parcel in) {
            return new Pago(in);
        }

        @Override
        public Pago[] newArray(int size) {
            return new Pago[size];
        }
    };

    /**
     * Leaves all thirty-six fields null; the setters below fill the ones that have them.
     */
    public Pago() {
    }

    /**
     * Sets only tipo_pago; every other field stays null until a setter or readFromParcel fills it.
     */
    public Pago(String tipo_pago) {
        this.tipo_pago = tipo_pago;
    }

    public Pago(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel carries only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.id);
        dest.writeString(this.banco);
        dest.writeString(this.caja);
        dest.writeString(this.cajaDestino);
        dest.writeString(this.cheque);
        dest.writeString(this.cheque_id);
        dest.writeString(this.cliente_cuit);
        dest.writeString(this.cliente_nombre);
        dest.writeString(this.comprobante);
        dest.writeString(this.cotizacion_dolar);
        dest.writeString(this.cuenta);
        dest.writeString(this.cuit);
        dest.writeString(this.cuitCliente);
        dest.writeString(this.deposito);
        dest.writeString(this.deposito_banco);
        dest.writeString(this.deposito_cuenta);
        // descipcion_completa is written right after deposito_cuenta and before descripcion.
        // readFromParcel follows the same order, so these similar names must not be swapped in
        // either list.
        dest.writeString(this.descipcion_completa);
        dest.writeString(this.descripcion);
        dest.writeString(this.detalle);
        dest.writeString(this.efectivo);
        dest.writeString(this.fecha_emision);
        dest.writeString(this.fecha_pago);
        dest.writeString(this.moneda);
        dest.writeString(this.monto);
        dest.writeString(this.monto_usd);
        dest.writeString(this.notas);
        dest.writeString(this.pago_especial);
        dest.writeString(this.pago_verificado);
        dest.writeString(this.pedido_color);
        dest.writeString(this.pedido_id);
        dest.writeString(this.pedido_pago);
        dest.writeString(this.serie);
        dest.writeString(this.sucursal);
        // tipo_pago is the thirty-fourth value written. A Parcel has no field names, so each read
        // position must match its write position exactly.
        dest.writeString(this.tipo_pago);
        dest.writeString(this.vendedor);
        // verificado is written last. A field added here must be added at the same position in
        // readFromParcel, or the reads after it take their neighbours' values; for example, a new
        // unread value before vendedor would land in vendedor, and vendedor's text would land in
        // verificado.
        dest.writeString(this.verificado);
    }

    /**
     * Runs only from the Parcel constructor, on an object whose fields are all null, and
     * overwrites all thirty-six of them.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.banco = in.readString();
        this.caja = in.readString();
        this.cajaDestino = in.readString();
        this.cheque = in.readString();
        this.cheque_id = in.readString();
        this.cliente_cuit = in.readString();
        this.cliente_nombre = in.readString();
        this.comprobante = in.readString();
        this.cotizacion_dolar = in.readString();
        this.cuenta = in.readString();
        this.cuit = in.readString();
        this.cuitCliente = in.readString();
        this.deposito = in.readString();
        this.deposito_banco = in.readString();
        this.deposito_cuenta = in.readString();
        this.descipcion_completa = in.readString();
        this.descripcion = in.readString();
        this.detalle = in.readString();
        this.efectivo = in.readString();
        this.fecha_emision = in.readString();
        this.fecha_pago = in.readString();
        this.moneda = in.readString();
        this.monto = in.readString();
        this.monto_usd = in.readString();
        this.notas = in.readString();
        this.pago_especial = in.readString();
        this.pago_verificado = in.readString();
        this.pedido_color = in.readString();
        this.pedido_id = in.readString();
        this.pedido_pago = in.readString();
        this.serie = in.readString();
        this.sucursal = in.readString();
        this.tipo_pago = in.readString();
        this.vendedor = in.readString();
        this.verificado = in.readString();
    }

    /**
     * id has no setter, so an instance built with either field constructor keeps a null id; only a
     * parcel gives it one.
     */
    public String getId() {
        return id;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getCaja() {
        return caja;
    }

    public void setCaja(String caja) {
        this.caja = caja;
    }

    public String getCajaDestino() {
        return cajaDestino;
    }

    public void setCajaDestino(String cajaDestino) {
        this.cajaDestino = cajaDestino;
    }

    public String getCheque() {
        return cheque;
    }

    public String getCheque_id() {
        return cheque_id;
    }

    public String getCliente_cuit() {
        return cliente_cuit;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }

    public void setCotizacion_dolar(String cotizacion_dolar) {
        this.cotizacion_dolar = cotizacion_dolar;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCuitCliente() {
        return cuitCliente;
    }

    public void setCuitCliente(String cuitCliente) {
        this.cuitCliente = cuitCliente;
    }

    public String getDeposito() {
        return deposito;
    }

    public String getDeposito_banco() {
        return deposito_banco;
    }

    public String getDeposito_cuenta() {
        return deposito_cuenta;
    }

    public String getDescipcion_completa() {
        return descipcion_completa;
    }

    public void setDescipcion_completa(String descipcion_completa) {
        this.descipcion_completa = descipcion_completa;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public String getFecha_emision() {
        return fecha_emision;
    }

    /**
     * Dates are stored as text with no check, so their format is whatever the caller passes.
     */
    public void setFecha_emision(String fecha_emision) {
        this.fecha_emision = fecha_emision;
    }

    public String getFecha_pago() {
        return fecha_pago;
    }

    public void setFecha_pago(String fecha_pago) {
        this.fecha_pago = fecha_pago;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getMonto() {
        return monto;
    }

    /**
     * Stores the amount as the given text with no parsing, rounding or currency check, so
     * "1.500,00" and "1500.00" are kept as different strings.
     */
    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMonto_usd() {
        return monto_usd;
    }

    public void setMonto_usd(String monto_usd) {
        this.monto_usd = monto_usd;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getPago_especial() {
        return pago_especial;
    }

    public String getPago_verificado() {
        return pago_verificado;
    }

    public String getPedido_color() {
        return pedido_color;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    /**
     * Links the payment to an order by its id text. pedido_color and pedido_pago have no setter
     * and are not changed by this call.
     */
    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getPedido_pago() {
        return pedido_pago;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getTipo_pago() {
        return tipo_pago;
    }

    /**
     * Replaces the type set by the single-argument constructor and leaves the other fields as they
     * are.
     */
    public void setTipo_pago(String tipo_pago) {
        this.tipo_pago = tipo_pago;
    }

    public String getVendedor() {
        return vendedor;
    }

    public String getVerificado() {
        return verificado;
    }
}
