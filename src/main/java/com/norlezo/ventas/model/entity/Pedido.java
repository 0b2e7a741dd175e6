/*
 * Pedido carries one order record as a flat set of fields, mostly text with some int flags, so it
 * can be passed between Android components through a Parcel. readFromParcel and writeToParcel walk
 * the fields in the same order and with the same types, because a Parcel is read back by position,
 * not by name. CREATOR rebuilds an instance through the Parcel constructor. The confirmado and
 * pedido_confirmado setters each update the other field. getDeliveryType derives a display label
 * from the delivery flags in a fixed priority, asking isFailure first.
 */
package com.norlezo.ventas.model.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.utils.Constantes;

/**
 * Implements Parcelable, so every field added here must also be written in writeToParcel and read
 * in readFromParcel at the same position with the same type, or all later fields come back
 * shifted.
 */
public class Pedido implements Parcelable {

    /**
     * The only long field; it is the first value written to and read from the parcel.
     */
    private long id;
    /**
     * Money amounts, dates and most flags are held as text exactly as received, and no arithmetic
     * or date parsing happens in this class.
     */
    private String empresa;
    private String fecha;
    private String fecha_pedido;
    private String tipo_precio;
    private String tipo_venta;
    /**
     * impreso through pagado are the seven int fields that sit together in the parcel right after
     * tipo_venta. Changing the type of any one of them requires the matching readInt and writeInt
     * calls to change too.
     */
    private int impreso;
    private int armado;
    private int confirmado;
    private int verificado;
    private int entregado;
    private int facturado;
    private int pagado;
    private String total;
    private String neto;
    private String iva;
    private String cotizacion_dolar;
    private String forma_pago;
    private String forma_entrega;
    private String comentarios;
    private String cuit;
    private String cliente;
    private String nombre_corto;
    private String razon_social;
    private String vendedor;
    private String vendedor_nombre;
    /**
     * entrega_pendiente, entrega_reparto, entrega_transporte and entrega_retiro are text flags.
     * getDeliveryType treats reparto, transporte and retiro as set only when they equal exactly
     * "1".
     */
    private String entrega_pendiente;
    private String entrega_reparto;
    private String entrega_transporte;
    private String entrega_retiro;
    private String pagos_registrados;
    private String pagos_pendiente;
    private String precio_neto_usd;
    private String precio_iva_usd;
    private String precio_total_usd;
    private String pagos_registrados_usd;
    private String total_usd;
    private String semaforo;
    private String pagos_pendientes_usd;
    /**
     * isFailure counts the order as a failure when this field equals "1" ignoring case, even if
     * tipo_venta matches neither "devolucion" nor "falla".
     */
    private String devolucion;
    /**
     * One of the ints placed among the string fields. Its parcel slot comes right after devolucion
     * and before usuario_alta.
     */
    private int entrega_fotos;
    private String usuario_alta;
    /**
     * Filled from a Cliente by setClienteIncobrableMapper, and separate from pedido_incobrable and
     * incobrable, which nothing in this class keeps in step with it.
     */
    private int cliente_incobrable;
    private int pedido_productos_cantidad;
    private int pedido_incobrable;
    private int incobrable;

    /**
     * getDeliveryType gives the armed label when this equals "1", but only after reparto, retiro
     * and transporte have all failed to match.
     */
    private String pedido_armado;
    private String fecha_entregado;
    private String pedido_entregado;
    private String pedido_borrado;
    private String borrado;

    private String muestras;
    private String herrajes;
    private String telas;
    private String verticales;
    private String deposito_notas;

    /**
     * The text twin of confirmado. setConfirmado and setPedido_confirmado keep the two aligned,
     * but reading from a parcel restores each one on its own without cross-checking.
     */
    private String pedido_confirmado;
    private String fecha_dolar;
    /**
     * An int written between fecha_dolar and tipo_pedido. Its slot must stay there in both parcel
     * methods.
     */
    private int puede_confirmar;
    private String tipo_pedido;
    private String contacto;



    /**
     * Leaves every String field null and every int at 0. Calling isFailure on such an instance
     * throws, because it calls toLowerCase on tipo_venta.
     */
    public Pedido() {
    }

    /**
     * Sets only the id. All other fields keep the defaults described for the empty constructor.
     */
    public Pedido(long id) {
        this.id = id;
    }

    /**
     * Used by CREATOR.createFromParcel. The parcel must have been produced by writeToParcel of
     * this same class layout.
     */
    public Pedido(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each readString or readInt takes
     * the next slot, so one missing or extra read misaligns every field after it.
     */
    private void readFromParcel(Parcel in) {

        // Any exception is caught and logged, so construction still finishes. Fields that come
        // before the failing read keep their parcel values, and those after it stay null or 0.
        try {

            // Slot 1, a long, matching dest.writeLong(id).
            id = in.readLong();
            empresa = in.readString();
            fecha = in.readString();
            fecha_pedido = in.readString();
            tipo_precio = in.readString();
            tipo_venta = in.readString();
            // The seven ints from impreso to pagado follow the five leading strings, in the same
            // order as in writeToParcel.
            impreso = in.readInt();
            armado = in.readInt();
            confirmado = in.readInt();
            verificado = in.readInt();
            entregado = in.readInt();
            facturado = in.readInt();
            pagado = in.readInt();
            total = in.readString();
            neto = in.readString();
            iva = in.readString();
            cotizacion_dolar = in.readString();
            forma_pago = in.readString();
            forma_entrega = in.readString();
            comentarios = in.readString();
            cuit = in.readString();
            cliente = in.readString();
            nombre_corto = in.readString();
            razon_social = in.readString();
            vendedor = in.readString();
            vendedor_nombre = in.readString();
            entrega_pendiente = in.readString();
            entrega_reparto = in.readString();
            entrega_transporte = in.readString();
            entrega_retiro = in.readString();
            pagos_registrados = in.readString();
            pagos_pendiente = in.readString();
            precio_neto_usd = in.readString();
            precio_iva_usd = in.readString();
            precio_total_usd = in.readString();
            pagos_registrados_usd = in.readString();
            total_usd = in.readString();
            semaforo = in.readString();
            pagos_pendientes_usd = in.readString();
            devolucion = in.readString();
            // An int read between two strings. Swapping this for readString would consume the
            // wrong slot type and shift everything that follows.
            entrega_fotos = in.readInt();
            usuario_alta = in.readString();
            cliente_incobrable = in.readInt();
            pedido_productos_cantidad = in.readInt();
            pedido_incobrable = in.readInt();
            // Four consecutive ints, from cliente_incobrable to incobrable, must match the four
            // writeInt calls after usuario_alta.
            incobrable = in.readInt();
            pedido_armado = in.readString();
            fecha_entregado = in.readString();
            pedido_entregado = in.readString();
            pedido_borrado = in.readString();
            borrado = in.readString();
            muestras = in.readString();
            herrajes = in.readString();
            telas = in.readString();
            verticales = in.readString();
            deposito_notas = in.readString();
            pedido_confirmado = in.readString();
            fecha_dolar = in.readString();
            // The last int in the layout, followed only by tipo_pedido and contacto as strings.
            puede_confirmar = in.readInt();
            tipo_pedido = in.readString();
            // contacto is the final slot. New fields are safest appended after it here and after
            // writeString(contacto) in writeToParcel.
            contacto = in.readString();



        } catch (Exception e){
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Returns 0 because no file descriptors or other special objects are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order readFromParcel reads them. The flags argument is not
     * consulted. Any exception is caught and logged, which can leave a partly written parcel that
     * readFromParcel would then misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        try {
            // Must remain the first write, because readFromParcel begins with readLong.
            dest.writeLong(id);
            dest.writeString(empresa);
            dest.writeString(fecha);
            dest.writeString(fecha_pedido);
            dest.writeString(tipo_precio);
            dest.writeString(tipo_venta);
            dest.writeInt(impreso);
            dest.writeInt(armado);
            dest.writeInt(confirmado);
            dest.writeInt(verificado);
            dest.writeInt(entregado);
            dest.writeInt(facturado);
            dest.writeInt(pagado);
            dest.writeString(total);
            dest.writeString(neto);
            dest.writeString(iva);
            dest.writeString(cotizacion_dolar);
            dest.writeString(forma_pago);
            dest.writeString(forma_entrega);
            dest.writeString(comentarios);
            dest.writeString(cuit);
            dest.writeString(cliente);
            dest.writeString(nombre_corto);
            dest.writeString(razon_social);
            dest.writeString(vendedor);
            dest.writeString(vendedor_nombre);
            dest.writeString(entrega_pendiente);
            dest.writeString(entrega_reparto);
            dest.writeString(entrega_transporte);
            dest.writeString(entrega_retiro);
            dest.writeString(pagos_registrados);
            dest.writeString(pagos_pendiente);
            dest.writeString(precio_neto_usd);
            dest.writeString(precio_iva_usd);
            dest.writeString(precio_total_usd);
            dest.writeString(pagos_registrados_usd);
            dest.writeString(total_usd);
            dest.writeString(semaforo);
            dest.writeString(pagos_pendientes_usd);
            dest.writeString(devolucion);
            // The int slot for entrega_fotos, placed between devolucion and usuario_alta exactly
            // as on the read side.
            dest.writeInt(entrega_fotos);
            dest.writeString(usuario_alta);
            dest.writeInt(cliente_incobrable);
            dest.writeInt(pedido_productos_cantidad);
            dest.writeInt(pedido_incobrable);
            dest.writeInt(incobrable);
            dest.writeString(pedido_armado);
            dest.writeString(fecha_entregado);
            dest.writeString(pedido_entregado);
            dest.writeString(pedido_borrado);
            dest.writeString(borrado);
            dest.writeString(muestras);
            dest.writeString(herrajes);
            dest.writeString(telas);
            dest.writeString(verticales);
            dest.writeString(deposito_notas);
            dest.writeString(pedido_confirmado);
            dest.writeString(fecha_dolar);
            // The int slot for puede_confirmar. Its position mirrors in.readInt() in
            // readFromParcel.
            dest.writeInt(puede_confirmar);
            dest.writeString(tipo_pedido);
            dest.writeString(contacto);


        }catch (Exception e){
            Log.e("ERROR", e.getMessage());
        }

    }

    /**
     * The Parcelable framework looks up this static CREATOR field to rebuild Pedido objects.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<Pedido> CREATOR = new Parcelable.Creator<Pedido>()
    {
        @Override
        public Pedido createFromParcel(Parcel in)
        {
            return new Pedido(in);
        }

        @Override
        public Pedido[] newArray(int size)
        {
            return new Pedido[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public int getImpreso() {
        return impreso;
    }

    public void setImpreso(int impreso) {
        this.impreso = impreso;
    }

    public int getArmado() {
        return armado;
    }

    public void setArmado(int armado) {
        this.armado = armado;
    }

    public int getConfirmado() {
        return confirmado;
    }

    /**
     * Also stores the text form in pedido_confirmado, so both views agree. For example,
     * setConfirmado(1) leaves confirmado = 1 and pedido_confirmado = "1". String.valueOf(int) does
     * not throw, so the try never catches anything here.
     */
    public void setConfirmado(int confirmado) {
        try {
            pedido_confirmado = String.valueOf(confirmado);
        } catch (Exception ignore){}
        this.confirmado = confirmado;
    }

    public int getVerificado() {
        return verificado;
    }

    public void setVerificado(int verificado) {
        this.verificado = verificado;
    }

    public int getEntregado() {
        return entregado;
    }

    public void setEntregado(int entregado) {
        this.entregado = entregado;
    }

    public int getFacturado() {
        return facturado;
    }

    public void setFacturado(int facturado) {
        this.facturado = facturado;
    }

    public int getPagado() {
        return pagado;
    }

    public void setPagado(int pagado) {
        this.pagado = pagado;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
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

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }

    public void setCotizacion_dolar(String cotizacion_dolar) {
        this.cotizacion_dolar = cotizacion_dolar;
    }

    public String getForma_pago() {
        return forma_pago;
    }

    public void setForma_pago(String forma_pago) {
        this.forma_pago = forma_pago;
    }

    public String getForma_entrega() {
        return forma_entrega;
    }

    public void setForma_entrega(String forma_entrega) {
        this.forma_entrega = forma_entrega;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }

    public void setNombre_corto(String nombre_corto) {
        this.nombre_corto = nombre_corto;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedor_nombre() {
        return vendedor_nombre;
    }

    public void setVendedor_nombre(String vendedor_nombre) {
        this.vendedor_nombre = vendedor_nombre;
    }

    public String getEntrega_pendiente() {
        return entrega_pendiente;
    }

    public void setEntrega_pendiente(String entrega_pendiente) {
        this.entrega_pendiente = entrega_pendiente;
    }

    public String getEntrega_reparto() {
        return entrega_reparto;
    }

    public void setEntrega_reparto(String entrega_reparto) {
        this.entrega_reparto = entrega_reparto;
    }

    public String getEntrega_transporte() {
        return entrega_transporte;
    }

    public void setEntrega_transporte(String entrega_transporte) {
        this.entrega_transporte = entrega_transporte;
    }

    public String getEntrega_retiro() {
        return entrega_retiro;
    }

    public void setEntrega_retiro(String entrega_retiro) {
        this.entrega_retiro = entrega_retiro;
    }

    public String getPagos_registrados() {
        return pagos_registrados;
    }

    public void setPagos_registrados(String pagos_registrados) {
        this.pagos_registrados = pagos_registrados;
    }

    public String getPagos_pendiente() {
        return pagos_pendiente;
    }

    public void setPagos_pendiente(String pagos_pendiente) {
        this.pagos_pendiente = pagos_pendiente;
    }

    public String getPrecio_neto_usd() {
        return precio_neto_usd;
    }

    public void setPrecio_neto_usd(String precio_neto_usd) {
        this.precio_neto_usd = precio_neto_usd;
    }

    public String getPrecio_iva_usd() {
        return precio_iva_usd;
    }

    public void setPrecio_iva_usd(String precio_iva_usd) {
        this.precio_iva_usd = precio_iva_usd;
    }

    public String getPrecio_total_usd() {
        return precio_total_usd;
    }

    public void setPrecio_total_usd(String precio_total_usd) {
        this.precio_total_usd = precio_total_usd;
    }

    public String getTotal_usd() {
        return total_usd;
    }

    public void setTotal_usd(String total_usd) {
        this.total_usd = total_usd;
    }

    public String getPagos_registrados_usd() {
        return pagos_registrados_usd;
    }

    public void setPagos_registrados_usd(String pagos_registrados_usd) {
        this.pagos_registrados_usd = pagos_registrados_usd;
    }

    public String getPagos_pendientes_usd() {
        return pagos_pendientes_usd;
    }

    public void setPagos_pendientes_usd(String pagos_pendientes_usd) {
        this.pagos_pendientes_usd = pagos_pendientes_usd;
    }

    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getFecha_pedido() {
        return fecha_pedido;
    }

    public void setFecha_pedido(String fecha_pedido) {
        this.fecha_pedido = fecha_pedido;
    }

    public String getDevolucion() {
        return devolucion;
    }

    public void setDevolucion(String devolucion) {
        this.devolucion = devolucion;
    }

    public int getEntrega_fotos() {
        return entrega_fotos;
    }

    public void setEntrega_fotos(int entrega_fotos) {
        this.entrega_fotos = entrega_fotos;
    }

    public String getUsuario_alta() {
        return usuario_alta;
    }

    public void setUsuario_alta(String usuario_alta) {
        this.usuario_alta = usuario_alta;
    }

    public int getCliente_incobrable() {
        return cliente_incobrable;
    }

    public void setCliente_incobrable(int cliente_incobrable) {
        this.cliente_incobrable = cliente_incobrable;
    }

    public int getPedido_productos_cantidad() {
        return pedido_productos_cantidad;
    }

    public void setPedido_productos_cantidad(int pedido_productos_cantidad) {
        this.pedido_productos_cantidad = pedido_productos_cantidad;
    }

    public int getPedido_incobrable() {
        return pedido_incobrable;
    }

    public void setPedido_incobrable(int pedido_incobrable) {
        this.pedido_incobrable = pedido_incobrable;
    }

    public int getIncobrable() {
        return incobrable;
    }

    public void setIncobrable(int incobrable) {
        this.incobrable = incobrable;
    }

    public String getPedido_armado() {
        return pedido_armado;
    }

    public void setPedido_armado(String pedido_armado) {
        this.pedido_armado = pedido_armado;
    }

    public String getFecha_entregado() {
        return fecha_entregado;
    }

    public void setFecha_entregado(String fecha_entregado) {
        this.fecha_entregado = fecha_entregado;
    }

    public String getPedido_entregado() {
        return pedido_entregado;
    }

    public void setPedido_entregado(String pedido_entregado) {
        this.pedido_entregado = pedido_entregado;
    }

    public String getPedido_borrado() {
        return pedido_borrado;
    }

    public void setPedido_borrado(String pedido_borrado) {
        this.pedido_borrado = pedido_borrado;
    }

    public String getBorrado() {
        return borrado;
    }

    public void setBorrado(String borrado) {
        this.borrado = borrado;
    }

    public String getMuestras() {
        return muestras;
    }

    public void setMuestras(String muestras) {
        this.muestras = muestras;
    }

    public String getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(String herrajes) {
        this.herrajes = herrajes;
    }

    public String getTelas() {
        return telas;
    }

    public void setTelas(String telas) {
        this.telas = telas;
    }

    public String getVerticales() {
        return verticales;
    }

    public void setVerticales(String verticales) {
        this.verticales = verticales;
    }

    public String getDeposito_notas() {
        return deposito_notas;
    }

    public void setDeposito_notas(String deposito_notas) {
        this.deposito_notas = deposito_notas;
    }

    public String getPedido_confirmado() {
        return pedido_confirmado;
    }

    /**
     * Parses the text into confirmado before storing it. "1" sets confirmado to 1. For null, "" or
     * " 1" with a space, Integer.parseInt throws NumberFormatException, which is swallowed:
     * confirmado keeps its earlier value while pedido_confirmado still takes the new text, so the
     * two can disagree.
     */
    public void setPedido_confirmado(String pedido_confirmado) {
        try {
            confirmado = Integer.parseInt(pedido_confirmado);
        } catch (Exception ignore){}
        this.pedido_confirmado = pedido_confirmado;
    }

    public String getFecha_dolar() {
        return fecha_dolar;
    }

    public void setFecha_dolar(String fecha_dolar) {
        this.fecha_dolar = fecha_dolar;
    }

    public int getPuede_confirmar() {
        return puede_confirmar;
    }

    public void setPuede_confirmar(int puede_confirmar) {
        this.puede_confirmar = puede_confirmar;
    }

    public String getTipo_pedido() {
        return tipo_pedido;
    }

    public void setTipo_pedido(String tipo_pedido) {
        this.tipo_pedido = tipo_pedido;
    }

    /**
     * Returns the first matching label in this priority: a failure-type tipo_venta in upper case,
     * then the reparto, retira, transporte and armed string resources, then forma_entrega in upper
     * case, and otherwise Constantes.EMPTY. For example, tipo_venta "venta" with entrega_reparto
     * "1" and entrega_retiro "1" yields the reparto label, because reparto is checked first. The
     * context is used only to resolve string resources.
     */
    public String getDeliveryType(Context context){
        // The emptiness check runs first, so isFailure is only reached with a non-empty
        // tipo_venta. isFailure still reads devolucion, where a null value counts as not set.
        if(!StringHelper.isEmpty(getTipo_venta()) && isFailure()){
            return getTipo_venta().toUpperCase();
        }
        // compareTo("1") == 0 requires the exact text "1". Values such as "01", "true" or " 1" do
        // not match and fall through to the next check.
        if(!StringHelper.isEmpty(getEntrega_reparto()) && getEntrega_reparto().compareTo("1") == 0){
            return context.getString(R.string.delivery_type_reparto);
        }
        if(!StringHelper.isEmpty(getEntrega_retiro()) && getEntrega_retiro().compareTo("1") == 0){
            return context.getString(R.string.delivery_type_retira);
        }
        // Transporte is checked after retiro, so an order with both flags at "1" is labelled
        // retira.
        if(!StringHelper.isEmpty(getEntrega_transporte()) && getEntrega_transporte().compareTo("1") == 0){
            return context.getString(R.string.delivery_type_transporte);
        }
        // pedido_armado is only consulted when none of the three entrega flags is "1". An armed
        // order that is also marked for reparto shows the reparto label.
        if(!StringHelper.isEmpty(getPedido_armado()) && getPedido_armado().compareTo("1") == 0){
            return context.getString(R.string.delivery_type_armed);
        }
        // The fallback for free text: forma_entrega is shown upper-cased as received. For example,
        // "correo" becomes "CORREO".
        if(!StringHelper.isEmpty(getForma_entrega())){
            return getForma_entrega().toUpperCase();
        }

        // Reached when no flag matched and forma_entrega is empty.
        return Constantes.EMPTY;
    }

    /**
     * True when tipo_venta equals "devolucion" or "falla" ignoring case, or when devolucion equals
     * "1". tipo_venta must be non-null, or the first toLowerCase throws NullPointerException.
     * devolucion is only read when tipo_venta matched neither word, and a null devolucion counts as
     * not set.
     */
    public boolean isFailure(){
        return  getTipo_venta().toLowerCase().compareTo("devolucion") == 0 ||
                getTipo_venta().toLowerCase().compareTo("falla") == 0 ||
                "1".equalsIgnoreCase(getDevolucion());
    }

    /**
     * Copies only the incobrable value from the Cliente. When cliente is null, cliente_incobrable
     * keeps whatever value it already had.
     */
    public void setClienteIncobrableMapper(Cliente cliente){
        if(cliente != null) {
            setCliente_incobrable(cliente.getIncobrable());
        }
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }
}
