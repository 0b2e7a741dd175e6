/*
 * Carries thirteen string values, any of which may be null, and lets an Android Parcel carry them
 * between components. writeToParcel flattens them in a fixed sequence, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that same sequence via
 * readFromParcel. The getters and setters store and return the values with no checks or
 * conversion, so bounds such as the two monto and fecha pairs stay plain text.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterCompra implements Parcelable{

    /**
     * Every value is text, even the amounts, and none has an initial value, so a filter built with
     * the no-argument constructor returns null from each getter until it is set.
     */
    private String fecha,fecha_desde,fecha_hasta,monto_desde,monto_hasta,razonSocial,empresa,tipo_comprobante,numero_comprobante,tipo_gasto,gasto_codigo,cuit,punto_venta;

    /**
     * Used when building a filter in code; the framework reaches the Parcel constructor through
     * CREATOR instead.
     */
    public FilterCompra() {
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which matches, since only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence, starting with cuit rather than following declaration order, is the
        // format: readFromParcel must read the same fields in the same order, or every value after
        // the first mismatch lands in the wrong field. A null string is written as a null marker
        // and comes back as null.
        dest.writeString(cuit);
        dest.writeString(fecha);
        dest.writeString(fecha_desde);
        dest.writeString(fecha_hasta);
        dest.writeString(monto_desde);
        dest.writeString(monto_hasta);
        dest.writeString(razonSocial);
        dest.writeString(empresa);
        dest.writeString(tipo_comprobante);
        dest.writeString(numero_comprobante);
        dest.writeString(tipo_gasto);
        dest.writeString(gasto_codigo);
        dest.writeString(punto_venta);

    }

    // Parcelling part
    public FilterCompra(Parcel in){
        // Reading starts at the parcel's current position, so the parcel must be positioned at the
        // start of this object's data.
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        cuit = in.readString();
        fecha = in.readString();
        fecha_desde = in.readString();
        fecha_hasta =  in.readString();
        monto_desde = in.readString();
        monto_hasta = in.readString();
        razonSocial = in.readString();
        empresa  = in.readString();
        tipo_comprobante = in.readString();
        numero_comprobante = in.readString();
        tipo_gasto = in.readString();
        gasto_codigo = in.readString();
        punto_venta = in.readString();
    }

    /**
     * The framework looks this public static field up by name to unmarshal the class; without it,
     * reading a FilterCompra back from a Bundle or Intent fails.
     */
    public static final Parcelable.Creator<FilterCompra> CREATOR = new Parcelable.Creator<FilterCompra>() {
        public FilterCompra createFromParcel(Parcel in) {
            return new FilterCompra(in);
        }

        public FilterCompra[] newArray(int size) {
            // Only allocates the array; its elements stay null until the framework fills them.
            return new FilterCompra[size];
        }
    };

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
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

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getTipo_comprobante() {
        return tipo_comprobante;
    }

    public void setTipo_comprobante(String tipo_comprobante) {
        this.tipo_comprobante = tipo_comprobante;
    }

    public String getNumero_comprobante() {
        return numero_comprobante;
    }

    public void setNumero_comprobante(String numero_comprobante) {
        this.numero_comprobante = numero_comprobante;
    }

    public String getTipo_gasto() {
        return tipo_gasto;
    }

    public void setTipo_gasto(String tipo_gasto) {
        this.tipo_gasto = tipo_gasto;
    }

    public String getGasto_codigo() {
        return gasto_codigo;
    }

    public void setGasto_codigo(String gasto_codigo) {
        this.gasto_codigo = gasto_codigo;
    }

    public String getPunto_venta() {
        return punto_venta;
    }

    public void setPunto_venta(String punto_venta) {
        this.punto_venta = punto_venta;
    }
}
