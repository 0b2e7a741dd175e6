/*
 * Carries one DetalleVentas record of fifteen string fields plus a list of PedidoProducto items,
 * and implements Parcelable for passing between Android components. The only constructor takes a
 * Parcel and delegates to readFromParcel. Instances therefore come from CREATOR, or from direct
 * construction with a Parcel that already holds data from writeToParcel. The nested list is
 * written with writeList and read with readArrayList, the one point where the Parcel format
 * depends on another class. Accessors just store and return values, and amounts and counts are
 * held as text.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DetalleVentas implements Parcelable {

    private String pedido_id;
    /**
     * The setter keeps the caller's list reference and the getter returns it directly, so a change
     * made through either side is visible in this object.
     */
    private List<PedidoProducto> productos_pedidos;
    private String fecha;
    private String codigo_producto;
    private String cliente;
    private String vendedor;
    private String cuenta;
    private String cobrado;
    private String entregado;
    private String neto;
    private String iva;
    private String subtotal;
    /**
     * cantidad and cantidad_productos are both kept as strings. Nothing here computes one from the
     * other or from the size of the product list.
     */
    private String cantidad;
    private String cantidad_productos;
    private String medida;
    private String cuit;

    /**
     * Expects the Parcel to be at the start of data written by writeToParcel. This class has no
     * no-argument constructor.
     */
    public DetalleVentas(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Wire format: one string, the product list, then 14 strings. readFromParcel must follow
        // this order exactly, with the list in second place. Otherwise every later field is read
        // from the wrong position.
        parcel.writeString(pedido_id);
        // writeList stores a length and then each element through writeValue. A null list is
        // written as length -1, and readArrayList returns null for it.
        parcel.writeList(productos_pedidos);
        parcel.writeString(fecha);
        parcel.writeString(codigo_producto);
        parcel.writeString(cliente);
        parcel.writeString(vendedor);
        parcel.writeString(cuenta);
        parcel.writeString(cobrado);
        parcel.writeString(entregado);
        parcel.writeString(neto);
        parcel.writeString(iva);
        parcel.writeString(subtotal);
        parcel.writeString(cantidad);
        parcel.writeString(cantidad_productos);
        parcel.writeString(medida);
        parcel.writeString(cuit);
    }

    private void readFromParcel(Parcel parcel) {
        pedido_id = parcel.readString();
        // The class loader is passed so that the element classes recorded by writeValue can be
        // resolved while reading. The result is an ArrayList, assigned to a List field.
        productos_pedidos = parcel.readArrayList(PedidoProducto.class.getClassLoader());
        fecha = parcel.readString();
        codigo_producto = parcel.readString();
        cliente = parcel.readString();
        vendedor = parcel.readString();
        cuenta = parcel.readString();
        cobrado = parcel.readString();
        entregado = parcel.readString();
        neto = parcel.readString();
        iva = parcel.readString();
        subtotal = parcel.readString();
        cantidad = parcel.readString();
        cantidad_productos = parcel.readString();
        medida = parcel.readString();
        cuit = parcel.readString();
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public List<PedidoProducto> getProductos_pedidos() {
        return productos_pedidos;
    }

    public void setProductos_pedidos(List<PedidoProducto> productos_pedidos) {
        this.productos_pedidos = productos_pedidos;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getCobrado() {
        return cobrado;
    }

    public void setCobrado(String cobrado) {
        this.cobrado = cobrado;
    }

    public String getEntregado() {
        return entregado;
    }

    public void setEntregado(String entregado) {
        this.entregado = entregado;
    }

    public String getNeto() {
        return neto;
    }

    public void setNeto(String neto) {
        this.neto = neto;
    }

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getCantidad_productos() {
        return cantidad_productos;
    }

    public void setCantidad_productos(String cantidad_productos) {
        this.cantidad_productos = cantidad_productos;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    /**
     * Parcel uses this public static CREATOR to rebuild DetalleVentas objects. newArray returns an
     * array of nulls of the given size.
     */
    public static final Parcelable.Creator<DetalleVentas> CREATOR = new Parcelable.Creator<DetalleVentas>() {
        @Override
        public DetalleVentas createFromParcel(Parcel in) {
            return new DetalleVentas(in);
        }

        @Override
        public DetalleVentas[] newArray(int size) {
            return new DetalleVentas[size];
        }
    };
}
