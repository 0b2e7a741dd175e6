/*
 * Holds one product line as a mutable bean so it can be passed between Android components as a
 * Parcelable. Almost every field is a string, plus two double stock counts and a nested Pedido.
 * writeToParcel flattens every field in a fixed sequence, and the Parcel constructor reads them
 * back in that same sequence through readFromParcel. CREATOR is the entry point Android uses to
 * rebuild single instances and arrays. Apart from getSolo_con_stock, which derives its answer from
 * stock_disponible, each accessor just reads or writes its own field with no parsing or
 * validation.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prices, quantities, discounts and flags are kept as the raw strings they arrive in, and nothing
 * in this class converts them to numbers, so any arithmetic or comparison is left to the caller. A
 * null string stays null through a parcel round trip, because Parcel's writeString and readString
 * carry nulls.
 */
public class Producto implements Parcelable {

    /**
     * Kept separate from producto_id below: both are parceled, but no code here keeps them in
     * step, and the Producto(String) constructor fills only this one.
     */
    private String id;
    /**
     * Written as a nested Parcelable, so Pedido must itself implement Parcelable; a null pedido is
     * also accepted by writeParcelable and comes back as null.
     */
    private Pedido pedido;
    private String proveedor_id;
    private String proveedor_nombre;
    private String precio;
    private String descuento;
    private String tipo_precio;
    private String tipo_venta;
    private String titulo;
    private String condicion_venta;
    private String medida_unidad;
    private String medida_precio;

    /**
     * These precio_* and total_* strings sit next to cotizacion_dolar but are stored
     * independently; no method here derives one from another.
     */
    private String precio_moneda;
    private String precio_neto;
    private String precio_iva;
    private String precio_monto;
    private String precio_total;

    private String cotizacion_dolar;
    private String total_moneda;
    private String total_monto;

    private String producto_id;
    private String codigo_producto;
    private String codigo_unico;
    private String descripcion;
    private String cantidad;
    private String medida;
    private String color;
    private String medida_fija;
    private String medida_variable;
    private String rollos;
    private String categoria_nombre;
    private String categoria_id;
    private String catalogo;

    private String semaforo;
    private String subtotal;

    private String precio_mayorista;
    private String precio_minorista;
    private String precio_c1;
    private String precio_c2;
    private String precio_c3;

    /**
     * One of only two primitive fields; it defaults to 0.0 when never set, and that makes
     * getSolo_con_stock report "0".
     */
    private double stock_disponible;
    private double stock_real;
    /**
     * These three flag strings are parceled as stored, but getSolo_con_stock ignores
     * solo_con_stock and computes its answer from stock_disponible instead.
     */
    private String sin_control_stock;
    private String solo_con_stock;
    private String solo_sin_stock;

    private String stock_reservado;

    private String precio_minimo_final_autorizado;
    private String tipo_producto;

    private String precio_mayorista_ars;
    private String precio_minorista_ars;

    private String precio_mayorista_c3_usd;
    private String precio_convenio_usd;
    private String precio_convenio_c3_usd;

    private String precio_mayorista_c3_ars;
    private String precio_convenio_ars;
    private String precio_convenio_c3_ars;


    /**
     * Leaves every string and pedido null and both stock counts at 0.0; callers fill the object
     * through the setters.
     */
    public Producto() {

    }

    public String getProducto_id() {
        return producto_id;
    }

    public void setProducto_id(String producto_id) {
        this.producto_id = producto_id;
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

    /**
     * Like every quantity here, cantidad is stored as given, so "2,5" and "2.5" are both kept
     * exactly as supplied and never parsed.
     */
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

    /**
     * Stored as given; no getter in this class applies this rate to any price.
     */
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

    public String getCategoria_nombre() {
        return categoria_nombre;
    }

    public void setCategoria_nombre(String categoria_nombre) {
        this.categoria_nombre = categoria_nombre;
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCatalogo() {
        return catalogo;
    }

    public void setCatalogo(String catalogo) {
        this.catalogo = catalogo;
    }

    /**
     * Builds a product known only by id; every other field keeps its default, so a parcel made
     * from it carries nulls and zeros.
     */
    public Producto(String id) {

        this.id = id;

    }

    /**
     * Returning 0 flags no special contents such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that readFromParcel must mirror exactly, and that
     * sequence follows neither the field declarations nor the getter layout. For example,
     * precio_moneda is declared before producto_id but written after rollos. A new field needs a
     * write here and a read at the same position there; otherwise every later value lands in the
     * wrong field, or a string read hits double data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // flags is passed through so that Pedido's own writeToParcel sees the same write context.
        dest.writeParcelable(this.pedido, flags);
        dest.writeString(this.proveedor_id);
        dest.writeString(this.proveedor_nombre);
        dest.writeString(this.precio);
        dest.writeString(this.descuento);
        dest.writeString(this.tipo_precio);
        dest.writeString(this.tipo_venta);
        dest.writeString(this.titulo);
        dest.writeString(this.condicion_venta);
        dest.writeString(this.medida_unidad);
        dest.writeString(this.medida_precio);

        dest.writeString(this.producto_id);
        dest.writeString(this.codigo_producto);
        dest.writeString(this.codigo_unico);
        dest.writeString(this.descripcion);
        dest.writeString(this.cantidad);
        dest.writeString(this.medida);
        dest.writeString(this.color);
        dest.writeString(this.medida_fija);
        dest.writeString(this.medida_variable);
        dest.writeString(this.rollos);
        dest.writeString(this.precio_moneda);
        dest.writeString(this.precio_neto);
        dest.writeString(this.precio_iva);
        dest.writeString(this.precio_monto);
        dest.writeString(this.precio_total);
        dest.writeString(this.cotizacion_dolar);
        dest.writeString(this.total_moneda);
        dest.writeString(this.total_monto);
        dest.writeString(this.categoria_nombre);
        dest.writeString(this.categoria_id);
        dest.writeString(this.catalogo);
        dest.writeString(this.semaforo);
        dest.writeString(this.subtotal);

        dest.writeString(this.precio_mayorista);
        dest.writeString(this.precio_minorista);
        dest.writeString(this.precio_c1);
        dest.writeString(this.precio_c2);
        dest.writeString(this.precio_c3);

        // The two stock counts are the only values not written as strings, so their position and
        // the matching readDouble calls must not move relative to the surrounding strings.
        dest.writeDouble(this.stock_disponible);
        dest.writeDouble(this.stock_real);
        dest.writeString(this.sin_control_stock);
        dest.writeString(this.solo_con_stock);
        dest.writeString(this.solo_sin_stock);

        // stock_reservado is a string, unlike the two double stock counts before it, so it goes
        // through writeString.
        dest.writeString(this.stock_reservado);
        dest.writeString(this.precio_minimo_final_autorizado);
        dest.writeString(this.tipo_producto);

        dest.writeString(this.precio_mayorista_ars);
        dest.writeString(this.precio_minorista_ars);
        dest.writeString(this.precio_mayorista_c3_usd);
        dest.writeString(this.precio_convenio_usd);
        dest.writeString(this.precio_convenio_c3_usd);
        dest.writeString(this.precio_mayorista_c3_ars);
        dest.writeString(this.precio_convenio_ars);
        dest.writeString(this.precio_convenio_c3_ars);
    }

    /**
     * Used by CREATOR; all state comes from the parcel, so the parcel must have been produced by
     * writeToParcel with this same field sequence.
     */
    public Producto(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcel values carry no field names, so position alone decides which field each value lands
     * in; this must read in exactly the order writeToParcel wrote.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        // Pedido's class loader is passed so the unmarshaller can resolve the Pedido class; the
        // cast relies on this position holding a Pedido or null.
        this.pedido = (Pedido) in.readParcelable(Pedido.class.getClassLoader());
        this.proveedor_id = in.readString();
        this.proveedor_nombre = in.readString();
        this.precio = in.readString();
        this.descuento = in.readString();
        this.tipo_precio = in.readString();
        this.tipo_venta = in.readString();
        this.titulo = in.readString();
        this.condicion_venta = in.readString();
        this.medida_unidad = in.readString();
        this.medida_precio = in.readString();

        this.producto_id = in.readString();
        this.codigo_producto = in.readString();
        this.codigo_unico = in.readString();
        this.descripcion = in.readString();
        this.cantidad = in.readString();
        this.medida = in.readString();
        this.color = in.readString();
        this.medida_fija = in.readString();
        this.medida_variable = in.readString();
        this.rollos = in.readString();
        this.precio_moneda = in.readString();
        this.precio_neto = in.readString();
        this.precio_iva = in.readString();
        this.precio_monto = in.readString();
        this.precio_total = in.readString();
        this.cotizacion_dolar = in.readString();
        this.total_moneda = in.readString();
        this.total_monto = in.readString();
        this.categoria_nombre = in.readString();
        this.categoria_id = in.readString();
        this.catalogo = in.readString();
        this.semaforo = in.readString();
        this.subtotal = in.readString();

        this.precio_mayorista = in.readString();
        this.precio_minorista = in.readString();
        this.precio_c1 = in.readString();
        this.precio_c2 = in.readString();
        this.precio_c3 = in.readString();

        // These must stay readDouble to match the writeDouble calls, with stock_disponible read
        // before stock_real just as they were written.
        this.stock_disponible = in.readDouble();
        this.stock_real = in.readDouble();
        this.sin_control_stock = in.readString();
        this.solo_con_stock = in.readString();
        this.solo_sin_stock = in.readString();

        this.stock_reservado = in.readString();
        this.precio_minimo_final_autorizado = in.readString();
        this.tipo_producto = in.readString();

        this.precio_mayorista_ars = in.readString();
        this.precio_minorista_ars = in.readString();
        this.precio_mayorista_c3_usd = in.readString();
        this.precio_convenio_usd = in.readString();
        this.precio_convenio_c3_usd = in.readString();
        this.precio_mayorista_c3_ars = in.readString();
        this.precio_convenio_ars = in.readString();
        this.precio_convenio_c3_ars = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unmarshalling a Producto, so it
     * must stay public, static and final and keep that name.
     */
    public static final Parcelable.Creator<Producto> CREATOR = new Parcelable.Creator<Producto>() {
        @Override
        public Producto createFromParcel(Parcel source) {
            return new Producto(source);
        }

        @Override
        public Producto[] newArray(int size) {
            return new Producto[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored Pedido reference itself, so changes made through it are visible from this
     * product too.
     */
    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public String getProveedor_id() {
        return proveedor_id;
    }

    public void setProveedor_id(String proveedor_id) {
        this.proveedor_id = proveedor_id;
    }

    public String getProveedor_nombre() {
        return proveedor_nombre;
    }

    public void setProveedor_nombre(String proveedor_nombre) {
        this.proveedor_nombre = proveedor_nombre;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCondicion_venta() {
        return condicion_venta;
    }

    public void setCondicion_venta(String condicion_venta) {
        this.condicion_venta = condicion_venta;
    }

    public String getMedida_unidad() {
        return medida_unidad;
    }

    public void setMedida_unidad(String medida_unidad) {
        this.medida_unidad = medida_unidad;
    }

    public String getMedida_precio() {
        return medida_precio;
    }

    public void setMedida_precio(String medida_precio) {
        this.medida_precio = medida_precio;
    }

    public String getPrecio_total() {
        return precio_total;
    }

    public void setPrecio_total(String precio_total) {
        this.precio_total = precio_total;
    }

    /**
     * Stored and returned as an opaque string; no code in this class interprets its value.
     */
    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getPrecio_mayorista() {
        return precio_mayorista;
    }

    public void setPrecio_mayorista(String precio_mayorista) {
        this.precio_mayorista = precio_mayorista;
    }

    public String getPrecio_minorista() {
        return precio_minorista;
    }

    public void setPrecio_minorista(String precio_minorista) {
        this.precio_minorista = precio_minorista;
    }

    public String getPrecio_c1() {
        return precio_c1;
    }

    public void setPrecio_c1(String precio_c1) {
        this.precio_c1 = precio_c1;
    }

    public String getPrecio_c2() {
        return precio_c2;
    }

    public void setPrecio_c2(String precio_c2) {
        this.precio_c2 = precio_c2;
    }

    public String getPrecio_c3() {
        return precio_c3;
    }

    public void setPrecio_c3(String precio_c3) {
        this.precio_c3 = precio_c3;
    }

    /**
     * Returns the raw double; getSolo_con_stock is the only code here that compares it against
     * anything.
     */
    public double getStock_disponible() {
        return stock_disponible;
    }

    public void setStock_disponible(double stock_disponible) {
        this.stock_disponible = stock_disponible;
    }

    public double getStock_real() {
        return stock_real;
    }

    public void setStock_real(double stock_real) {
        this.stock_real = stock_real;
    }

    public String getSin_control_stock() {
        return sin_control_stock;
    }

    public void setSin_control_stock(String sin_control_stock) {
        this.sin_control_stock = sin_control_stock;
    }

    /**
     * Ignores the stored solo_con_stock field and answers from stock_disponible. A stock of 2.5
     * gives "1", while 0.0 or -1.0 gives "0", and so does NaN, since any comparison with NaN is
     * false. A value passed to setSolo_con_stock only travels through the parcel.
     */
    public String getSolo_con_stock() {

        if (getStock_disponible() > 0) {
            return "1";
        } else {
            return "0";
        }

    }

    public void setSolo_con_stock(String solo_con_stock) {
        this.solo_con_stock = solo_con_stock;
    }

    public String getStock_reservado() {
        return stock_reservado;
    }

    public void setStock_reservado(String stock_reservado) {
        this.stock_reservado = stock_reservado;
    }

    public String getSolo_sin_stock() {
        return solo_sin_stock;
    }

    public void setSolo_sin_stock(String solo_sin_stock) {
        this.solo_sin_stock = solo_sin_stock;
    }

    /**
     * Stored only; nothing in this class checks other prices against this minimum.
     */
    public String getPrecio_minimo_final_autorizado() {
        return precio_minimo_final_autorizado;
    }

    public void setPrecio_minimo_final_autorizado(String precio_minimo_final_autorizado) {
        this.precio_minimo_final_autorizado = precio_minimo_final_autorizado;
    }

    public String getTipo_producto() {
        return tipo_producto;
    }

    public void setTipo_producto(String tipo_producto) {
        this.tipo_producto = tipo_producto;
    }

    /**
     * The ARS and USD price variants below are independent fields: setting one never updates its
     * counterpart or consults cotizacion_dolar.
     */
    public String getPrecio_mayorista_ars() {
        return precio_mayorista_ars;
    }

    public void setPrecio_mayorista_ars(String precio_mayorista_ars) {
        this.precio_mayorista_ars = precio_mayorista_ars;
    }

    public String getPrecio_minorista_ars() {
        return precio_minorista_ars;
    }

    public void setPrecio_minorista_ars(String precio_minorista_ars) {
        this.precio_minorista_ars = precio_minorista_ars;
    }

    public String getPrecio_mayorista_c3_usd() {
        return precio_mayorista_c3_usd;
    }

    public void setPrecio_mayorista_c3_usd(String precio_mayorista_c3_usd) {
        this.precio_mayorista_c3_usd = precio_mayorista_c3_usd;
    }

    public String getPrecio_convenio_usd() {
        return precio_convenio_usd;
    }

    public void setPrecio_convenio_usd(String precio_convenio_usd) {
        this.precio_convenio_usd = precio_convenio_usd;
    }

    public String getPrecio_convenio_c3_usd() {
        return precio_convenio_c3_usd;
    }

    public void setPrecio_convenio_c3_usd(String precio_convenio_c3_usd) {
        this.precio_convenio_c3_usd = precio_convenio_c3_usd;
    }

    public String getPrecio_mayorista_c3_ars() {
        return precio_mayorista_c3_ars;
    }

    public void setPrecio_mayorista_c3_ars(String precio_mayorista_c3_ars) {
        this.precio_mayorista_c3_ars = precio_mayorista_c3_ars;
    }

    public String getPrecio_convenio_ars() {
        return precio_convenio_ars;
    }

    public void setPrecio_convenio_ars(String precio_convenio_ars) {
        this.precio_convenio_ars = precio_convenio_ars;
    }

    public String getPrecio_convenio_c3_ars() {
        return precio_convenio_c3_ars;
    }

    public void setPrecio_convenio_c3_ars(String precio_convenio_c3_ars) {
        this.precio_convenio_c3_ars = precio_convenio_c3_ars;
    }
}
