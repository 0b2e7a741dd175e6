/*
 * Holds forty-one string criteria that callers set one by one and that travel as a unit through an
 * Android Parcel. A Filter starts either from the no-argument constructor, with five fields preset
 * to "0" and the rest null, or filled from a Parcel through CREATOR and readFromParcel.
 * writeToParcel and readFromParcel share one fixed field order, which departs from the declaration
 * order near the end, so the two methods must be kept in step with each other. No field is parsed
 * or checked here; every value is stored and passed on as text, null included.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Filter implements Parcelable {

    /**
     * Each criterion is optional. An unset field stays null and goes into and comes out of the
     * Parcel as null.
     */
    private String cliente;
    private String orden;
    private String anio;
    private String mes;
    private String estado;
    private String vendedor;

    private String cuit;
    /**
     * Several criteria come as pairs with _desde and _hasta suffixes. Both ends are stored
     * independently, with no ordering check between them.
     */
    private String monto_desde;
    private String monto_hasta;
    private String fecha_desde;
    private String fecha_hasta;
    private String notas;
    private String tipo_movimiento;
    private String clienteNombre;
    private String moneda;
    private String usuario_movimiento;
    private String numero;
    private String pedido_id;
    private String monto;
    private String fecha_entrega_desde;
    private String fecha_entrega_hasta;
    private String fecha_confirmado_desde;
    private String fecha_confirmado_hasta;
    /**
     * These five fields start as "0" only for a Filter built with the no-argument constructor. A
     * Filter rebuilt from a Parcel keeps whatever was written instead, null included, because
     * readFromParcel runs after the initializers and overwrites them.
     */
    private String telas = "0";
    private String herrajes = "0";
    private String verticales = "0";
    private String muestras = "0";
    private String tipo_pago;
    private String devolucion = "0";
    private String comision;
    private String codigo;
    private String proveedor;
    private String categoria;
    /**
     * solo_stock is declared before the two listado_de_ fields but travels after them in the
     * Parcel; writeToParcel and readFromParcel hold the order that counts.
     */
    private String solo_stock;
    private String listado_de_categoria;
    private String listado_de_codigo_unico;
    private String listado;
    private String grupo;
    private String tipo_precio;
    private String discontinuos;
    private String categorias;

    /**
     * Field initializers run before this body, so telas and the other preset fields hold "0" only
     * until readFromParcel replaces them.
     */
    public Filter(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Leaves every field null except the five preset to "0". Callers then fill in the criteria
     * through the setters.
     */
    public Filter() {

    }

    /**
     * Android looks up this public static CREATOR to unparcel a Filter. createFromParcel delegates
     * to the Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        public Filter[] newArray(int size) {
            return new Filter[size];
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
     * Writes the forty-one strings in a fixed sequence that readFromParcel repeats exactly, since
     * the Parcel keeps positions, not names. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(cliente);
        dest.writeString(orden);
        dest.writeString(anio);
        dest.writeString(mes);
        dest.writeString(estado);
        dest.writeString(vendedor);
        dest.writeString(cuit);
        dest.writeString(monto_desde);
        dest.writeString(monto_hasta);
        dest.writeString(fecha_desde);
        dest.writeString(fecha_hasta);
        dest.writeString(notas);
        dest.writeString(tipo_movimiento);
        dest.writeString(clienteNombre);
        dest.writeString(moneda);
        dest.writeString(usuario_movimiento);
        dest.writeString(numero);
        dest.writeString(pedido_id);
        dest.writeString(monto);
        dest.writeString(fecha_entrega_desde);
        dest.writeString(fecha_entrega_hasta);
        dest.writeString(fecha_confirmado_desde);
        dest.writeString(fecha_confirmado_hasta);
        dest.writeString(telas);
        dest.writeString(herrajes);
        dest.writeString(verticales);
        dest.writeString(muestras);
        dest.writeString(tipo_pago);
        dest.writeString(devolucion);
        dest.writeString(comision);
        dest.writeString(codigo);
        dest.writeString(proveedor);
        dest.writeString(categoria);
        // From here the order is listado_de_categoria, listado_de_codigo_unico, then solo_stock,
        // unlike the declarations. Swapping two of these writes without swapping the matching
        // reads would silently exchange their values. For example, solo_stock would come back
        // holding the category listing.
        dest.writeString(listado_de_categoria);

        dest.writeString(listado_de_codigo_unico);
        dest.writeString(solo_stock);
        dest.writeString(listado);
        dest.writeString(grupo);
        dest.writeString(tipo_precio);
        dest.writeString(discontinuos);
        dest.writeString(categorias);
    }

    /**
     * Consumes slots one by one in the order writeToParcel produced. A new field must go at the
     * same position in both methods. Otherwise every field read after the mismatch takes its
     * neighbour's value, and the last read runs past the written data.
     */
    private void readFromParcel(Parcel in) {
        cliente = in.readString();
        orden = in.readString();
        anio = in.readString();
        mes = in.readString();
        estado = in.readString();
        vendedor = in.readString();
        cuit = in.readString();
        monto_desde = in.readString();
        monto_hasta = in.readString();
        fecha_desde = in.readString();
        fecha_hasta = in.readString();
        notas = in.readString();
        tipo_movimiento = in.readString();
        clienteNombre = in.readString();
        moneda = in.readString();
        usuario_movimiento = in.readString();
        numero = in.readString();
        pedido_id = in.readString();
        monto = in.readString();
        fecha_entrega_desde = in.readString();
        fecha_entrega_hasta = in.readString();
        fecha_confirmado_desde = in.readString();
        fecha_confirmado_hasta = in.readString();
        telas = in.readString();
        herrajes = in.readString();
        verticales = in.readString();
        muestras = in.readString();
        tipo_pago = in.readString();
        devolucion = in.readString();
        comision = in.readString();
        codigo = in.readString();
        proveedor = in.readString();
        categoria = in.readString();
        listado_de_categoria = in.readString();
        listado_de_codigo_unico = in.readString();
        // Read third in this trio, matching the write order rather than the declaration order.
        solo_stock = in.readString();
        listado = in.readString();
        grupo = in.readString();
        tipo_precio = in.readString();
        discontinuos = in.readString();
        categorias = in.readString();
    }

    /**
     * The accessors store and return the string unchanged. None of them validates a format or
     * falls back to a default.
     */
    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getOrden() {
        return orden;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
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

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getTipo_movimiento() {
        return tipo_movimiento;
    }

    public void setTipo_movimiento(String tipo_movimiento) {
        this.tipo_movimiento = tipo_movimiento;
    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getUsuario_movimiento() {
        return usuario_movimiento;
    }

    public void setUsuario_movimiento(String usuario_movimiento) {
        this.usuario_movimiento = usuario_movimiento;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getFecha_entrega_desde() {
        return fecha_entrega_desde;
    }

    public void setFecha_entrega_desde(String fecha_entrega_desde) {
        this.fecha_entrega_desde = fecha_entrega_desde;
    }

    public String getFecha_entrega_hasta() {
        return fecha_entrega_hasta;
    }

    public void setFecha_entrega_hasta(String fecha_entrega_hasta) {
        this.fecha_entrega_hasta = fecha_entrega_hasta;
    }

    public String getFecha_confirmado_desde() {
        return fecha_confirmado_desde;
    }

    public void setFecha_confirmado_desde(String fecha_confirmado_desde) {
        this.fecha_confirmado_desde = fecha_confirmado_desde;
    }

    public String getFecha_confirmado_hasta() {
        return fecha_confirmado_hasta;
    }

    public void setFecha_confirmado_hasta(String fecha_confirmado_hasta) {
        this.fecha_confirmado_hasta = fecha_confirmado_hasta;
    }

    /**
     * After setTelas(null), getTelas returns null, not "0". The preset holds only until a setter
     * or a Parcel read replaces it.
     */
    public String getTelas() {
        return telas;
    }

    public void setTelas(String telas) {
        this.telas = telas;
    }

    public String getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(String herrajes) {
        this.herrajes = herrajes;
    }

    public String getVerticales() {
        return verticales;
    }

    public void setVerticales(String verticales) {
        this.verticales = verticales;
    }

    public String getMuestras() {
        return muestras;
    }

    public void setMuestras(String muestras) {
        this.muestras = muestras;
    }

    public String getTipo_pago() {
        return tipo_pago;
    }

    public void setTipo_pago(String tipo_pago) {
        this.tipo_pago = tipo_pago;
    }

    public String getDevolucion() {
        return devolucion;
    }

    /**
     * devolucion shares the "0" preset with telas, herrajes, verticales and muestras, and it loses
     * it the same way.
     */
    public void setDevolucion(String devolucion) {
        this.devolucion = devolucion;
    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getSolo_stock() {
        return solo_stock;
    }

    public void setSolo_stock(String solo_stock) {
        this.solo_stock = solo_stock;
    }

    public String getListado_de_categoria() {
        return listado_de_categoria;
    }

    public void setListado_de_categoria(String listado_de_categoria) {
        this.listado_de_categoria = listado_de_categoria;
    }

    public String getListado_de_codigo_unico() {
        return listado_de_codigo_unico;
    }

    public void setListado_de_codigo_unico(String listado_de_codigo_unico) {
        this.listado_de_codigo_unico = listado_de_codigo_unico;
    }

    public String getListado() {
        return listado;
    }

    public void setListado(String listado) {
        this.listado = listado;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    /**
     * discontinuos and categorias fill the last two Parcel slots. A field appended to both the
     * write and read lists therefore goes after categorias.
     */
    public String getDiscontinuos() {
        return discontinuos;
    }

    public void setDiscontinuos(String discontinuos) {
        this.discontinuos = discontinuos;
    }

    public String getCategorias() {
        return categorias;
    }

    public void setCategorias(String categorias) {
        this.categorias = categorias;
    }
}
