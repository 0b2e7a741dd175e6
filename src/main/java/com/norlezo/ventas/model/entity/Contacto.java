/*
 * Carries one Contacto record with seventeen string fields and one int, and implements Parcelable
 * so Android can pass it between components. writeToParcel writes id first, then the remaining
 * strings, and the int checked last. readFromParcel, called by the Parcel constructor, reads them
 * back in that identical sequence. The wire order differs from the field declaration order, so the
 * two methods must be kept in step with each other rather than with the field list. Accessors only
 * store and return values.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Contacto implements Parcelable {

    /**
     * Rebuilds a Contacto from data produced by writeToParcel, and is called from
     * CREATOR.createFromParcel.
     */
    public Contacto(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * All strings start null and checked starts at 0 until setters run.
     */
    public Contacto() {
    }

    /**
     * Fields are declared in a different order from the one used in the Parcel. Only the write and
     * read methods define the serialized layout.
     */
    private String tabla;
    private String tabla_id;
    private String apellido;
    private String email;
    private String fijo;
    private String cliente_cuit;
    private String cliente_nombre;
    private String cliente_nombre_corto;
    private String avisos;
    /**
     * This is the only non-string field. It is written with writeInt and read with readInt, so its
     * type must match in both methods. Any int is kept as given, with no range check.
     */
    private int checked;
    private String id;
    private String nombre;
    private String celular;
    private String cargo;
    private String nota;
    private String facturacion;
    private String entregas;
    private String vendedor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The sequence is id, tabla, tabla_id, apellido, nombre, email, fijo, celular, cargo,
        // nota, facturacion, entregas, avisos, the three cliente fields, vendedor, and finally
        // checked. A new field inserted here without a matching read at the same spot shifts every
        // later value, and readInt would then consume bytes that belong to a string.
        parcel.writeString(id);
        parcel.writeString(tabla);
        parcel.writeString(tabla_id);
        parcel.writeString(apellido);
        parcel.writeString(nombre);
        parcel.writeString(email);
        parcel.writeString(fijo);
        parcel.writeString(celular);
        parcel.writeString(cargo);
        parcel.writeString(nota);
        parcel.writeString(facturacion);
        parcel.writeString(entregas);
        parcel.writeString(avisos);
        parcel.writeString(cliente_cuit);
        parcel.writeString(cliente_nombre);
        parcel.writeString(cliente_nombre_corto);
        parcel.writeString(vendedor);
        // Written last as an int, so readFromParcel must also read it last, with readInt.
        parcel.writeInt(checked);
    }

    private void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        tabla = parcel.readString();
        tabla_id = parcel.readString();
        apellido = parcel.readString();
        nombre = parcel.readString();
        email = parcel.readString();
        fijo = parcel.readString();
        celular = parcel.readString();
        cargo = parcel.readString();
        nota = parcel.readString();
        facturacion = parcel.readString();
        entregas = parcel.readString();
        avisos = parcel.readString();
        cliente_cuit = parcel.readString();
        cliente_nombre = parcel.readString();
        cliente_nombre_corto = parcel.readString();
        vendedor = parcel.readString();
        checked = parcel.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getTabla_id() {
        return tabla_id;
    }

    public void setTabla_id(String tabla_id) {
        this.tabla_id = tabla_id;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFijo() {
        return fijo;
    }

    public void setFijo(String fijo) {
        this.fijo = fijo;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getFacturacion() {
        return facturacion;
    }

    public void setFacturacion(String facturacion) {
        this.facturacion = facturacion;
    }

    public String getEntregas() {
        return entregas;
    }

    public void setEntregas(String entregas) {
        this.entregas = entregas;
    }

    public String getAvisos() {
        return avisos;
    }

    public void setAvisos(String avisos) {
        this.avisos = avisos;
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

    public String getCliente_nombre_corto() {
        return cliente_nombre_corto;
    }

    public void setCliente_nombre_corto(String cliente_nombre_corto) {
        this.cliente_nombre_corto = cliente_nombre_corto;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * Parcel uses this public static CREATOR to instantiate Contacto objects and arrays. newArray
     * returns a null-filled array of length i.
     */
    public static final Parcelable.Creator<Contacto> CREATOR = new Parcelable.Creator<Contacto>() {
        @Override
        public Contacto createFromParcel(Parcel parcel) {
            return new Contacto(parcel);
        }

        @Override
        public Contacto[] newArray(int i) {
            return new Contacto[i];
        }
    };
}
