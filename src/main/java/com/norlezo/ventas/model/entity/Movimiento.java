/*
 * Holds one cash box movement and carries it between screens through Android's Parcel mechanism.
 * The Parcel constructor is the only constructor and hands off to readFromParcel. CREATOR is the
 * entry point the platform calls to rebuild instances. writeToParcel and readFromParcel must
 * mirror each other field for field, and every other method is a getter, so an instance does not
 * change after it is built.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cash box movement, passed to its detail screen as a Parcelable. Amounts are text; id is numeric.
 */
public class Movimiento implements Parcelable {

    /**
     * id and caja_id are the only long fields and travel as longs at the first and last positions
     * of the parcel, with the twelve text fields between them.
     */
    private long id;
    private String caja_nombre;
    private String cliente;
    private String detalle;
    private String fecha;
    private String moneda;
    private String monto;
    private String notas;
    private String pedido_id;
    private String saldo_nuevo;
    private String tipo_movimiento;
    private String usuario;
    private String usuario_nombre;
    private long caja_id;

    /**
     * Parcelable requires this field: the platform looks it up by name to create instances from a
     * parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<Movimiento> CREATOR = new Creator<Movimiento>() {
        @Override
        public Movimiento createFromParcel(Parcel in) {
            return new Movimiento(in);
        }

        @Override
        public Movimiento[] newArray(int size) {
            // The returned array has the requested size and every element starts as null.
            return new Movimiento[size];
        }
    };

    public Movimiento(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeLong(this.id);
        dest.writeString(this.caja_nombre);
        dest.writeString(this.cliente);
        dest.writeString(this.detalle);
        dest.writeString(this.fecha);
        dest.writeString(this.moneda);
        dest.writeString(this.monto);
        dest.writeString(this.notas);
        dest.writeString(this.pedido_id);
        dest.writeString(this.saldo_nuevo);
        dest.writeString(this.tipo_movimiento);
        dest.writeString(this.usuario);
        dest.writeString(this.usuario_nombre);
        // caja_id is written last as a long. If a field is inserted or reordered here without the
        // same change in readFromParcel, every later read shifts; for example, caja_id would be
        // read from bytes that were written for a string.
        dest.writeLong(this.caja_id);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.caja_nombre = in.readString();
        this.cliente = in.readString();
        this.detalle = in.readString();
        this.fecha = in.readString();
        this.moneda = in.readString();
        this.monto = in.readString();
        this.notas = in.readString();
        this.pedido_id = in.readString();
        this.saldo_nuevo = in.readString();
        this.tipo_movimiento = in.readString();
        this.usuario = in.readString();
        this.usuario_nombre = in.readString();
        this.caja_id = in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getCaja_nombre() {
        return caja_nombre;
    }

    public String getCliente() {
        return cliente;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getFecha() {
        return fecha;
    }

    public String getMoneda() {
        return moneda;
    }

    public String getMonto() {
        return monto;
    }

    public String getNotas() {
        return notas;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public String getSaldo_nuevo() {
        return saldo_nuevo;
    }

    public String getTipo_movimiento() {
        return tipo_movimiento;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getUsuario_nombre() {
        return usuario_nombre;
    }

    public long getCaja_id() {
        return caja_id;
    }
}
