/*
 * Holds fourteen string criteria and carries them through an Android Parcel. A FilterCheque is
 * created empty by the no-argument constructor and filled through setters, or it is rebuilt from a
 * Parcel by CREATOR. The Parcel order begins with banco and serie and does not follow the field
 * declarations. For that reason writeToParcel and readFromParcel must match each other, not the
 * declaration list. Values stay as text, null allowed, with no parsing or range checks.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterCheque implements Parcelable {

    /**
     * Every field starts null. Unset criteria are written and read back as null, including both
     * ends of the monto_ and fecha_ ranges.
     */
    private String cliente;
    private String clienteNombre;
    private String cuit;
    private String monto_desde;
    private String monto_hasta;
    private String fecha_desde;
    private String fecha_hasta;
    private String tenedor;
    private String banco;
    private String estado;
    private String serie;
    private String librador;
    private String codigoOperacion;
    private String cotizacion;

    /**
     * Used by CREATOR. All fourteen fields come from the Parcel, in writeToParcel's order.
     */
    public FilterCheque(Parcel p) {
        readFromParcel(p);
    }

    public FilterCheque() {
    }

    /**
     * Android finds this public static CREATOR by name when it unparcels the type.
     * createFromParcel delegates to the Parcel constructor, and newArray builds typed arrays.
     */
    public static final Parcelable.Creator<FilterCheque> CREATOR = new Parcelable.Creator<FilterCheque>() {
        public FilterCheque createFromParcel(Parcel in) {
            return new FilterCheque(in);
        }

        public FilterCheque[] newArray(int size) {
            return new FilterCheque[size];
        }
    };


    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence starts with banco, and readFromParcel expects exactly this sequence. If banco
     * and serie swapped places here only, a round trip would return the serie value in banco and
     * the banco value in serie. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(banco);
        dest.writeString(serie);
        dest.writeString(clienteNombre);
        dest.writeString(cliente);
        dest.writeString(cuit);
        dest.writeString(estado);
        dest.writeString(tenedor);
        dest.writeString(fecha_desde);
        dest.writeString(fecha_hasta);
        dest.writeString(monto_desde);
        dest.writeString(monto_hasta);
        dest.writeString(librador);
        dest.writeString(codigoOperacion);
        dest.writeString(cotizacion);
    }

    /**
     * Reads in the same sequence as writeToParcel. Position, not declaration order, decides which
     * value lands in each field.
     */
    private void readFromParcel(Parcel in) {
        banco = in.readString();
        serie = in.readString();
        clienteNombre = in.readString();
        cliente = in.readString();
        cuit = in.readString();
        estado = in.readString();
        tenedor = in.readString();
        fecha_desde = in.readString();
        fecha_hasta = in.readString();
        monto_desde = in.readString();
        monto_hasta = in.readString();
        librador = in.readString();
        codigoOperacion = in.readString();
        cotizacion = in.readString();
    }

    /**
     * The accessors store and return strings unchanged, with no checks that monto_desde is below
     * monto_hasta or that the dates parse.
     */
    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getMonto_desde() {
        return monto_desde;
    }

    public void setMonto_desde(String monto_desde) {
        this.monto_desde = monto_desde;
    }

    public String getMonto_hasta() {
        return monto_hasta;
    }

    public void setMonto_hasta(String monto_hasta) {
        this.monto_hasta = monto_hasta;
    }

    public String getFecha_desde() {
        return fecha_desde;
    }

    public void setFecha_desde(String fecha_desde) {
        this.fecha_desde = fecha_desde;
    }

    public String getFecha_hasta() {
        return fecha_hasta;
    }

    public void setFecha_hasta(String fecha_hasta) {
        this.fecha_hasta = fecha_hasta;
    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getTenedor() {
        return tenedor;
    }

    public void setTenedor(String tenedor) {
        this.tenedor = tenedor;
    }

    public String getLibrador() {
        return librador;
    }

    public void setLibrador(String librador) {
        this.librador = librador;
    }

    public String getCodigoOperacion() {
        return codigoOperacion;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        this.codigoOperacion = codigoOperacion;
    }

    /**
     * cotizacion fills the last Parcel slot, so a new field appended to both methods goes after
     * it.
     */
    public String getCotizacion() {
        return cotizacion;
    }

    public void setCotizacion(String cotizacion) {
        this.cotizacion = cotizacion;
    }
}
