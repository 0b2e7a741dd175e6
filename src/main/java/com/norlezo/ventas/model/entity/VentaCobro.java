/*
 * Holds one month's sales and collection totals and passes them between screens as a Parcelable.
 * The Parcel constructor hands off to readFromParcel, which reads the two period strings and then
 * thirty Double totals in exactly the sequence writeToParcel writes them. The getters return the
 * stored objects as they are, so callers receive null wherever a total is absent and must check
 * before unboxing.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sales and collections of one month. Totals are numbers and may be null when the server sends none.
 */
public class VentaCobro implements Parcelable {

    /**
     * anio and mes are kept as text, so this class neither parses nor range-checks the year or
     * month.
     */
    private String anio;
    private String mes;
    /**
     * Each payment source (bancos, caja, cheques) has six totals: ARS and USD, each as a plain
     * total plus _con_comision and _sin_comision variants; the class stores all of them as given
     * and computes none from the others.
     */
    private Double total_bancos_ars;
    private Double total_bancos_ars_con_comision;
    private Double total_bancos_ars_sin_comision;
    private Double total_bancos_usd;
    private Double total_bancos_usd_con_comision;
    private Double total_bancos_usd_sin_comision;
    private Double total_caja_ars;
    private Double total_caja_ars_con_comision;
    private Double total_caja_ars_sin_comision;
    private Double total_caja_usd;
    private Double total_caja_usd_con_comision;
    private Double total_caja_usd_sin_comision;
    private Double total_cheques_ars;
    private Double total_cheques_ars_con_comision;
    private Double total_cheques_ars_sin_comision;
    private Double total_cheques_usd;
    private Double total_cheques_usd_con_comision;
    private Double total_cheques_usd_sin_comision;
    /**
     * The cobros totals follow the same six-way ARS/USD split as the three sources above, and are
     * stored independently of them.
     */
    private Double total_cobros_ars;
    private Double total_cobros_ars_con_comision;
    private Double total_cobros_ars_sin_comision;
    private Double total_cobros_usd;
    private Double total_cobros_usd_con_comision;
    private Double total_cobros_usd_sin_comision;
    /**
     * Taxes and the sales figures below come only per currency, with no commission variants.
     */
    private Double total_impuestos_ars;
    private Double total_impuestos_usd;
    private Double total_ventas_ars;
    private Double total_ventas_usd;
    private Double ventas_netas_ars;
    private Double ventas_netas_usd;

    /**
     * Android finds this field by name to rebuild a VentaCobro from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<VentaCobro> CREATOR = new Creator<VentaCobro>() {
        @Override
        public VentaCobro createFromParcel(Parcel in) {
            return new VentaCobro(in);
        }

        @Override
        public VentaCobro[] newArray(int size) {
            return new VentaCobro[size];
        }
    };

    public VentaCobro(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 0 means the parcel holds no file descriptors, which matches a class whose fields are all
     * strings or Doubles.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.anio);
        dest.writeString(this.mes);
        // writeValue, unlike writeDouble, writes a type tag before the number and a null tag for a
        // null field, so a missing total survives the round trip as null instead of failing on
        // unboxing.
        dest.writeValue(this.total_bancos_ars);
        dest.writeValue(this.total_bancos_ars_con_comision);
        dest.writeValue(this.total_bancos_ars_sin_comision);
        dest.writeValue(this.total_bancos_usd);
        dest.writeValue(this.total_bancos_usd_con_comision);
        dest.writeValue(this.total_bancos_usd_sin_comision);
        dest.writeValue(this.total_caja_ars);
        dest.writeValue(this.total_caja_ars_con_comision);
        dest.writeValue(this.total_caja_ars_sin_comision);
        dest.writeValue(this.total_caja_usd);
        dest.writeValue(this.total_caja_usd_con_comision);
        dest.writeValue(this.total_caja_usd_sin_comision);
        dest.writeValue(this.total_cheques_ars);
        dest.writeValue(this.total_cheques_ars_con_comision);
        dest.writeValue(this.total_cheques_ars_sin_comision);
        dest.writeValue(this.total_cheques_usd);
        dest.writeValue(this.total_cheques_usd_con_comision);
        dest.writeValue(this.total_cheques_usd_sin_comision);
        dest.writeValue(this.total_cobros_ars);
        dest.writeValue(this.total_cobros_ars_con_comision);
        dest.writeValue(this.total_cobros_ars_sin_comision);
        dest.writeValue(this.total_cobros_usd);
        dest.writeValue(this.total_cobros_usd_con_comision);
        dest.writeValue(this.total_cobros_usd_sin_comision);
        dest.writeValue(this.total_impuestos_ars);
        dest.writeValue(this.total_impuestos_usd);
        dest.writeValue(this.total_ventas_ars);
        dest.writeValue(this.total_ventas_usd);
        dest.writeValue(this.ventas_netas_ars);
        // Each tagged value costs a four-byte tag on top of the eight bytes of the double, the
        // price of keeping nulls; a field added to the class needs a write here and a read at the
        // same position in readFromParcel.
        dest.writeValue(this.ventas_netas_usd);
    }

    /**
     * Reads back in write order: the two strings first, then the thirty tagged values; reading one
     * value out of place would hand a number to the wrong total without any error, since every
     * tagged value is a Double.
     */
    private void readFromParcel(Parcel in) {
        this.anio = in.readString();
        this.mes = in.readString();
        // readValue builds its result from the tag, a Double for a written number or null for a
        // written null, so the cast needs no null check; the class loader argument plays no part
        // for a Double tag.
        this.total_bancos_ars = (Double) in.readValue(Double.class.getClassLoader());
        this.total_bancos_ars_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_bancos_ars_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_bancos_usd = (Double) in.readValue(Double.class.getClassLoader());
        this.total_bancos_usd_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_bancos_usd_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_caja_ars = (Double) in.readValue(Double.class.getClassLoader());
        this.total_caja_ars_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_caja_ars_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_caja_usd = (Double) in.readValue(Double.class.getClassLoader());
        this.total_caja_usd_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_caja_usd_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cheques_ars = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cheques_ars_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cheques_ars_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cheques_usd = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cheques_usd_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cheques_usd_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cobros_ars = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cobros_ars_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cobros_ars_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cobros_usd = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cobros_usd_con_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_cobros_usd_sin_comision = (Double) in.readValue(Double.class.getClassLoader());
        this.total_impuestos_ars = (Double) in.readValue(Double.class.getClassLoader());
        this.total_impuestos_usd = (Double) in.readValue(Double.class.getClassLoader());
        this.total_ventas_ars = (Double) in.readValue(Double.class.getClassLoader());
        this.total_ventas_usd = (Double) in.readValue(Double.class.getClassLoader());
        this.ventas_netas_ars = (Double) in.readValue(Double.class.getClassLoader());
        // This last read consumes the final value written, leaving the parcel positioned right
        // after this object for whatever the caller reads next.
        this.ventas_netas_usd = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Both period getters return the raw strings, which are null when the parcel carried null.
     */
    public String getAnio() {
        return anio;
    }

    public String getMes() {
        return mes;
    }

    /**
     * Like every total getter, this returns the boxed Double itself, so an absent value reaches
     * the caller as null; assigning it to a double unboxes it and throws NullPointerException.
     */
    public Double getTotal_bancos_ars() {
        return total_bancos_ars;
    }

    public Double getTotal_bancos_ars_con_comision() {
        return total_bancos_ars_con_comision;
    }

    public Double getTotal_bancos_ars_sin_comision() {
        return total_bancos_ars_sin_comision;
    }

    public Double getTotal_bancos_usd() {
        return total_bancos_usd;
    }

    public Double getTotal_bancos_usd_con_comision() {
        return total_bancos_usd_con_comision;
    }

    public Double getTotal_bancos_usd_sin_comision() {
        return total_bancos_usd_sin_comision;
    }

    public Double getTotal_caja_ars() {
        return total_caja_ars;
    }

    public Double getTotal_caja_ars_con_comision() {
        return total_caja_ars_con_comision;
    }

    public Double getTotal_caja_ars_sin_comision() {
        return total_caja_ars_sin_comision;
    }

    public Double getTotal_caja_usd() {
        return total_caja_usd;
    }

    public Double getTotal_caja_usd_con_comision() {
        return total_caja_usd_con_comision;
    }

    public Double getTotal_caja_usd_sin_comision() {
        return total_caja_usd_sin_comision;
    }

    public Double getTotal_cheques_ars() {
        return total_cheques_ars;
    }

    public Double getTotal_cheques_ars_con_comision() {
        return total_cheques_ars_con_comision;
    }

    public Double getTotal_cheques_ars_sin_comision() {
        return total_cheques_ars_sin_comision;
    }

    public Double getTotal_cheques_usd() {
        return total_cheques_usd;
    }

    public Double getTotal_cheques_usd_con_comision() {
        return total_cheques_usd_con_comision;
    }

    public Double getTotal_cheques_usd_sin_comision() {
        return total_cheques_usd_sin_comision;
    }

    public Double getTotal_cobros_ars() {
        return total_cobros_ars;
    }

    public Double getTotal_cobros_ars_con_comision() {
        return total_cobros_ars_con_comision;
    }

    public Double getTotal_cobros_ars_sin_comision() {
        return total_cobros_ars_sin_comision;
    }

    public Double getTotal_cobros_usd() {
        return total_cobros_usd;
    }

    public Double getTotal_cobros_usd_con_comision() {
        return total_cobros_usd_con_comision;
    }

    public Double getTotal_cobros_usd_sin_comision() {
        return total_cobros_usd_sin_comision;
    }

    /**
     * Tax totals are held per currency only; the ARS and USD values are never combined here.
     */
    public Double getTotal_impuestos_ars() {
        return total_impuestos_ars;
    }

    public Double getTotal_impuestos_usd() {
        return total_impuestos_usd;
    }

    /**
     * Gross ventas and ventas_netas are both stored as received; the class derives neither one
     * from the other.
     */
    public Double getTotal_ventas_ars() {
        return total_ventas_ars;
    }

    public Double getTotal_ventas_usd() {
        return total_ventas_usd;
    }

    public Double getVentas_netas_ars() {
        return ventas_netas_ars;
    }

    public Double getVentas_netas_usd() {
        return ventas_netas_usd;
    }
}
