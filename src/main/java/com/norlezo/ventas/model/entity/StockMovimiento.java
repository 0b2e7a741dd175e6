/*
 * Holds one stock movement of a product. An instance is either built empty and partly filled
 * through five setters, or rebuilt from a parcel through CREATOR. All sixteen fields are strings
 * that writeToParcel and readFromParcel move in the same fixed order, so nulls survive a round
 * trip. The setters cover cantidad, codigo_unico, descripcion, pedidoCategoria and
 * pedidoDescripcion; every other field has only a getter.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stock movement of a product, passed to its detail screen as a Parcelable. Quantities are text.
 */
public class StockMovimiento implements Parcelable {

    /**
     * anterior, cantidad, nuevo and stock are separate text values, and the class does not compute
     * any of them from the others. For example, setCantidad("7") leaves nuevo and stock at their
     * earlier values.
     */
    private String anterior;
    private String cantidad;
    private String cliente;
    /**
     * codigo_producto and codigo_unico are distinct fields, and only codigo_unico has a setter.
     */
    private String codigo_producto;
    private String codigo_unico;
    private String descripcion;
    private String fecha;
    private String medida;
    private String nuevo;
    /**
     * pedidoCategoria and pedidoDescripcion use camelCase while pedido_id uses an underscore. The
     * parcel stores fields by position, not by name, so renaming them does not change the parcel.
     */
    private String pedidoCategoria;
    private String pedidoDescripcion;
    private String pedido_id;
    private String stock;
    private String tipo_movimiento;
    private String usuario;
    private String vendedor;

    public static final Creator<StockMovimiento> CREATOR = new Creator<StockMovimiento>() {
        @Override
        public StockMovimiento createFromParcel(Parcel in) {
            return new StockMovimiento(in);
        }

        @Override
        public StockMovimiento[] newArray(int size) {
            return new StockMovimiento[size];
        }
    };

    /**
     * Leaves all sixteen fields null; callers fill the ones they need through the setters.
     */
    public StockMovimiento() {
    }

    public StockMovimiento(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the fields back in this same order and with the same types.
        dest.writeString(this.anterior);
        dest.writeString(this.cantidad);
        dest.writeString(this.cliente);
        dest.writeString(this.codigo_producto);
        dest.writeString(this.codigo_unico);
        dest.writeString(this.descripcion);
        dest.writeString(this.fecha);
        dest.writeString(this.medida);
        dest.writeString(this.nuevo);
        dest.writeString(this.pedidoCategoria);
        dest.writeString(this.pedidoDescripcion);
        dest.writeString(this.pedido_id);
        dest.writeString(this.stock);
        dest.writeString(this.tipo_movimiento);
        dest.writeString(this.usuario);
        // vendedor is the sixteenth and last string. Any new field must be written and read at the
        // same position, or later reads take neighbouring values; for example, if one read before
        // vendedor were dropped, vendedor would receive usuario's text.
        dest.writeString(this.vendedor);
    }

    private void readFromParcel(Parcel in) {
        this.anterior = in.readString();
        this.cantidad = in.readString();
        this.cliente = in.readString();
        this.codigo_producto = in.readString();
        this.codigo_unico = in.readString();
        this.descripcion = in.readString();
        this.fecha = in.readString();
        this.medida = in.readString();
        this.nuevo = in.readString();
        this.pedidoCategoria = in.readString();
        this.pedidoDescripcion = in.readString();
        this.pedido_id = in.readString();
        this.stock = in.readString();
        this.tipo_movimiento = in.readString();
        this.usuario = in.readString();
        this.vendedor = in.readString();
    }

    public String getAnterior() {
        return anterior;
    }

    public String getCantidad() {
        return cantidad;
    }

    /**
     * Stores the quantity text as given, with no parsing or sign check, so "-3" and "3" are both
     * kept.
     */
    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getCliente() {
        return cliente;
    }

    public String getCodigo_producto() {
        return codigo_producto;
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

    public String getFecha() {
        return fecha;
    }

    public String getMedida() {
        return medida;
    }

    public String getNuevo() {
        return nuevo;
    }

    public String getPedidoCategoria() {
        return pedidoCategoria;
    }

    public void setPedidoCategoria(String pedidoCategoria) {
        this.pedidoCategoria = pedidoCategoria;
    }

    public String getPedidoDescripcion() {
        return pedidoDescripcion;
    }

    public void setPedidoDescripcion(String pedidoDescripcion) {
        this.pedidoDescripcion = pedidoDescripcion;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public String getStock() {
        return stock;
    }

    public String getTipo_movimiento() {
        return tipo_movimiento;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getVendedor() {
        return vendedor;
    }
}
