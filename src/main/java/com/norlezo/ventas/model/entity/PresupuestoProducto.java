/*
 * Holds one line item's data and passes it through an Android Parcel together with an optional
 * nested Presupuesto. writeToParcel writes the nested object first with writeParcelable, then
 * twenty-two strings in a fixed order. The CREATOR calls the Parcel constructor, whose
 * readFromParcel reads the nested object back with Presupuesto's class loader and then the strings
 * in the same order. Quantities, measures, prices and totals are kept as text and never parsed or
 * computed here, so their format is whatever the caller stored.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PresupuestoProducto implements Parcelable{
    /**
     * The whole Presupuesto is serialized inside each item's parcel. Parcelling several items that
     * hold one shared Presupuesto therefore writes it once per item, and reading them back creates
     * a separate instance for each item.
     */
    private Presupuesto presupuesto;
    /**
     * Held as a String, while Presupuesto's own id is a long.
     */
    private String presupuesto_id;
    private String codigo_producto;
    private String codigo_unico;
    private String descripcion;
    private String cantidad;
    private String medida;
    private String color;
    private String medida_fija;
    private String medida_variable;
    private String rollos;
    private String precio_moneda;
    private String precio_neto;
    private String precio_iva;
    private String precio_monto;
    private String tipo_precio;
    private String cotizacion_dolar;
    private String total_moneda;
    private String total_monto;
    private String total_pesos;
    private String categoria_id;
    private String categoria_nombre;
    private String semaforo;

    /**
     * Leaves presupuesto and every string null. All of them still round-trip, since
     * writeParcelable and writeString both accept null.
     */
    public PresupuestoProducto() {

    }

    /**
     * Called from CREATOR; the Parcel must hold data laid out by this class's writeToParcel.
     */
    public PresupuestoProducto(Parcel in){
        readFromParcel(in);
    }

    /**
     * Returns 0 because neither this object nor the nested Presupuesto writes a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested object's class name and then its own writeToParcel output, passing the
        // same flags down. A null presupuesto writes only a null marker. This call must stay first
        // because readFromParcel reads it before any string.
        dest.writeParcelable(presupuesto, flags);
        // From here the twenty-two strings follow in the order readFromParcel expects, so any
        // change to this sequence must be made there as well.
        dest.writeString(presupuesto_id);
        dest.writeString(codigo_producto);
        dest.writeString(codigo_unico);
        dest.writeString(descripcion);
        dest.writeString(cantidad);
        dest.writeString(medida);
        dest.writeString(color);
        dest.writeString(medida_fija);
        dest.writeString(medida_variable);
        dest.writeString(rollos);
        dest.writeString(precio_moneda);
        dest.writeString(precio_neto);
        dest.writeString(precio_iva);
        dest.writeString(precio_monto);
        dest.writeString(tipo_precio);
        dest.writeString(cotizacion_dolar);
        dest.writeString(total_moneda);
        dest.writeString(total_monto);
        dest.writeString(total_pesos);
        dest.writeString(categoria_id);
        dest.writeString(categoria_nombre);
        dest.writeString(semaforo);


    }

    /**
     * Framework entry point for rebuilding instances; newArray returns an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<PresupuestoProducto> CREATOR
            = new Creator<PresupuestoProducto>() {
        public PresupuestoProducto createFromParcel(Parcel source) {
            return new PresupuestoProducto(source);
        }

        public PresupuestoProducto[] newArray(int size) {
            return new PresupuestoProducto[size];
        }
    };

    private void readFromParcel(Parcel in) {
        // Presupuesto's class loader is passed so the stored class name can be resolved and its
        // CREATOR found. The call consumes exactly the bytes the nested writeToParcel produced,
        // which leaves the Parcel positioned at presupuesto_id.
        presupuesto  = in.readParcelable(Presupuesto.class.getClassLoader());
        // presupuesto_id is the first string read because it was the first string written after
        // the nested object.
        presupuesto_id = in.readString();
        codigo_producto = in.readString();
        codigo_unico = in.readString();
        descripcion = in.readString();
        cantidad = in.readString();
        medida = in.readString();
        color = in.readString();
        medida_fija = in.readString();
        medida_variable = in.readString();
        rollos = in.readString();
        precio_moneda = in.readString();
        precio_neto = in.readString();
        precio_iva = in.readString();
        precio_monto = in.readString();
        tipo_precio = in.readString();
        cotizacion_dolar = in.readString();
        total_moneda = in.readString();
        total_monto = in.readString();
        total_pesos = in.readString();
        categoria_id = in.readString();
        categoria_nombre = in.readString();
        semaforo = in.readString();

    }

    /**
     * Returns the held reference itself, so changes made through it alter this item's header.
     */
    public Presupuesto getPresupuesto () {
        return presupuesto;
    }

    public void setPresupuesto (Presupuesto presupuesto) {
        this.presupuesto = presupuesto;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public void setCodigo_unico(String codigo_unico) {
        this.codigo_unico = codigo_unico;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMedida_fija() {
        return medida_fija;
    }

    public void setMedida_fija(String medida_fija) {
        this.medida_fija = medida_fija;
    }

    public String getMedida_variable() {
        return medida_variable;
    }

    public void setMedida_variable(String medida_variable) {
        this.medida_variable = medida_variable;
    }

    public String getRollos() {
        return rollos;
    }

    public void setRollos(String rollos) {
        this.rollos = rollos;
    }

    public String getPrecio_moneda() {
        return precio_moneda;
    }

    public void setPrecio_moneda(String precio_moneda) {
        this.precio_moneda = precio_moneda;
    }

    public String getPrecio_neto() {
        return precio_neto;
    }

    public void setPrecio_neto(String precio_neto) {
        this.precio_neto = precio_neto;
    }

    public String getPrecio_iva() {
        return precio_iva;
    }

    public void setPrecio_iva(String precio_iva) {
        this.precio_iva = precio_iva;
    }

    public String getPrecio_monto() {
        return precio_monto;
    }

    public void setPrecio_monto(String precio_monto) {
        this.precio_monto = precio_monto;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }

    public void setCotizacion_dolar(String cotizacion_dolar) {
        this.cotizacion_dolar = cotizacion_dolar;
    }

    public String getTotal_moneda() {
        return total_moneda;
    }

    public void setTotal_moneda(String total_moneda) {
        this.total_moneda = total_moneda;
    }

    public String getTotal_monto() {
        return total_monto;
    }

    public void setTotal_monto(String total_monto) {
        this.total_monto = total_monto;
    }

    public String getTotal_pesos() {
        return total_pesos;
    }

    public void setTotal_pesos(String total_pesos) {
        this.total_pesos = total_pesos;
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCategoria_nombre() {
        return categoria_nombre;
    }

    public void setCategoria_nombre(String categoria_nombre) {
        this.categoria_nombre = categoria_nombre;
    }

    public String getSemaforo() {
        return semaforo;
    }

    /**
     * semaforo is the final value written and read, so a field appended after it in both methods
     * leaves every existing position unchanged.
     */
    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getPresupuesto_id() {
        return presupuesto_id;
    }

    /**
     * Setting this does not touch presupuesto, and setPresupuesto does not update this field; the
     * two stay independent.
     */
    public void setPresupuesto_id(String presupuesto_id) {
        this.presupuesto_id = presupuesto_id;
    }
}
