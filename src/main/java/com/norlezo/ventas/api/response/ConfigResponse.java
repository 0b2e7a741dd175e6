/*
 * Bundles one Api value, an error string, a single Config and many lookup lists into one mutable
 * carrier that is filled through setters and read back through matching getters. Nothing here
 * computes, validates or links one field to another: each getter returns whatever its setter last
 * stored. Every list stays null until it is set, whether or not its declaration writes "= null",
 * so readers must handle null as well as empty. Setters keep the caller's list reference and
 * getters hand out that same reference, so edits made from either side change what this object
 * holds.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Banco;
import com.norlezo.ventas.model.entity.BancosComprobante;
import com.norlezo.ventas.model.entity.BancosCuenta;
import com.norlezo.ventas.model.entity.BancosOperacionesCredito;
import com.norlezo.ventas.model.entity.BancosOperacionesDebito;
import com.norlezo.ventas.model.entity.BancosTarjeta;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.Config;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.Grupo;
import com.norlezo.ventas.model.entity.ProductoGrupo;
import com.norlezo.ventas.model.entity.ProductosCategoria;
import com.norlezo.ventas.model.entity.TipoCompra;
import com.norlezo.ventas.model.entity.TipoComprobante;
import com.norlezo.ventas.model.entity.TipoStockCuadro;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.TiposMovimiento;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.Vendedor;

import java.util.List;

/**
 * Declares no constructor, so Java supplies a public no-argument one and every field starts at its
 * default, which is null for all object and list fields here.
 */
public class ConfigResponse {

    /**
     * Api value, held without inspection; the other response classes in this package carry a field
     * of the same type.
     */
    private Api api;

    /**
     * Error text as a single String; ExisteChequeResponse holds its error as a String array
     * instead, so code shared across responses cannot read both the same way.
     */
    private String error;

    /**
     * The only single-object payload field besides api and error; every other field is a list.
     */
    private Config config;
    /**
     * The explicit "= null" on this and the following list fields changes nothing, since an
     * unassigned reference field is already null; the later fields written without it behave
     * exactly the same.
     */
    private List<String> cheques_estados = null;
    /**
     * Bank accounts and cards are kept in separate typed lists; nothing here checks that the two
     * agree with each other.
     */
    private List<BancosCuenta> bancos_cuentas = null;
    private List<BancosTarjeta> bancos_tarjetas = null;
    /**
     * The seven fields from gastos_codigos to importaciones_estados all hold GenericType, so one
     * of these lists can be assigned to the wrong field without a compile error; the field name is
     * the only thing that tells them apart.
     */
    private List<GenericType> gastos_codigos = null;
    private List<GenericType> tipo_importaciones = null;
    private List<GenericType> tipo_documentos_importaciones = null;
    private List<GenericType> tipo_documentos_despacho = null;
    private List<GenericType> gastos_tipos = null;
    private List<GenericType> tipo_documentos_dhl = null;
    private List<GenericType> importaciones_estados = null;
    /**
     * Two separate ProductosCategoria lists; what goes into each is decided by whoever calls the
     * setters, not by this class.
     */
    private List<ProductosCategoria> productos_categorias = null;
    private List<ProductosCategoria> productos_categorias_herrajes = null;
    /**
     * String lists such as this one carry bare text values, with no id or type alongside them.
     */
    private List<String> formas_de_pago = null;
    private List<String> formas_de_entrega = null;
    /**
     * mensajes_destinatarios, usuarios and usuarios_remitos each hold User elements; they are
     * independent lists, and setting one leaves the others untouched.
     */
    private List<User> mensajes_destinatarios;
    private List<Grupo> mensajes_grupos;
    /**
     * bancos holds plain strings while bancos_bcra holds Banco objects; the two are set
     * separately, and nothing here keeps them in step.
     */
    private List<String> bancos = null;
    private List<Empresa> empresas = null;
    /**
     * Credit and debit operations sit in two lists of different element types, so a mix-up between
     * them is caught at compile time.
     */
    private List<BancosOperacionesCredito> bancos_operaciones_credito = null;
    private List<BancosOperacionesDebito> bancos_operaciones_debito = null;
    private List<BancosComprobante> bancos_comprobantes = null;
    /**
     * tipo_comprobantes and bancos_comprobantes use different element types, TipoComprobante and
     * BancosComprobante, even though their names are close.
     */
    private List<TipoComprobante> tipo_comprobantes = null;
    private List<TiposMovimiento> tipos_movimientos = null;
    private List<TipoCompra> tipo_compras = null;
    private List<String> tipo_ingreso_efectivo = null;
    private List<String> tipo_caja_transferencia = null;
    /**
     * Caja list, set and read like the others with no check on its contents.
     */
    private List<Caja> cajas = null;
    private List<Banco> bancos_bcra;
    private List<String> pedidos_estados;
    private List<Vendedor> vendedores;
    private List<User> usuarios;
    /**
     * The six fields from tipo_ventas to recibos_lugares all hold TipoVenta, whatever their names
     * say, so the compiler cannot catch a swap between them.
     */
    private List<TipoVenta> tipo_ventas;
    private List<TipoVenta> producto_tipo_venta;
    private List<TipoVenta> compras_usuarios;
    private List<TipoVenta> compras_usuarios_deposito;
    private List<TipoVenta> stock_listado;
    private List<TipoVenta> recibos_lugares;
    /**
     * Both stock_cuadro lists share the TipoStockCuadro element type; the same swap risk applies.
     */
    private List<TipoStockCuadro> stock_cuadro_codigos;
    private List<TipoStockCuadro> stock_cuadro_categorias;
    private List<User> usuarios_remitos;
    /**
     * These four lists ending in tipo_venta hold plain strings, unlike tipo_ventas and
     * producto_tipo_venta above, which hold TipoVenta objects.
     */
    private List<String> pedidos_tipo_venta;
    private List<String> presupuestos_tipo_venta;
    private List<String> clientes_tipo_venta;
    private List<String> pedidos_productos_tipo_venta;
    /**
     * Three ProductoGrupo lists that are set independently; none is derived from another.
     */
    private List<ProductoGrupo> productos_grupos;
    private List<ProductoGrupo> productos_grupos_herrajes;
    private List<ProductoGrupo> productos_grupos_telas;


    /**
     * Returns the stored Config reference, or null if setConfig was never called.
     */
    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Like every list getter here, returns the stored list itself rather than a copy; adding to or
     * clearing the result changes this response.
     */
    public List<String> getCheques_estados() {
        return cheques_estados;
    }

    /**
     * Like every setter here, stores the argument as given with no null check or copy: passing
     * null clears the field, and later changes to the caller's list show through.
     */
    public void setCheques_estados(List<String> cheques_estados) {
        this.cheques_estados = cheques_estados;
    }

    public List<BancosCuenta> getBancos_cuentas() {
        return bancos_cuentas;
    }

    public void setBancos_cuentas(List<BancosCuenta> bancos_cuentas) {
        this.bancos_cuentas = bancos_cuentas;
    }

    public List<BancosTarjeta> getBancos_tarjetas() {
        return bancos_tarjetas;
    }

    public void setBancos_tarjetas(List<BancosTarjeta> bancos_tarjetas) {
        this.bancos_tarjetas = bancos_tarjetas;
    }


    /**
     * Returns null until setGastos_codigos runs; an empty list and a missing one are different
     * states to a caller.
     */
    public List<GenericType> getGastos_codigos() {
        return gastos_codigos;
    }

    public void setGastos_codigos(List<GenericType> gastos_codigos) {
        this.gastos_codigos = gastos_codigos;
    }

    public List<GenericType> getTipo_importaciones() {
        return tipo_importaciones;
    }

    public void setTipo_importaciones(List<GenericType> tipo_importaciones) {
        this.tipo_importaciones = tipo_importaciones;
    }

    public List<GenericType> getTipo_documentos_importaciones() {
        return tipo_documentos_importaciones;
    }

    public void setTipo_documentos_importaciones(List<GenericType> tipo_documentos_importaciones) {
        this.tipo_documentos_importaciones = tipo_documentos_importaciones;
    }

    public List<GenericType> getTipo_documentos_despacho() {
        return tipo_documentos_despacho;
    }

    public void setTipo_documentos_despacho(List<GenericType> tipo_documentos_despacho) {
        this.tipo_documentos_despacho = tipo_documentos_despacho;
    }

    public List<GenericType> getGastos_tipos() {
        return gastos_tipos;
    }

    public void setGastos_tipos(List<GenericType> gastos_tipos) {
        this.gastos_tipos = gastos_tipos;
    }

    public List<GenericType> getTipo_documentos_dhl() {
        return tipo_documentos_dhl;
    }

    public void setTipo_documentos_dhl(List<GenericType> tipo_documentos_dhl) {
        this.tipo_documentos_dhl = tipo_documentos_dhl;
    }

    public List<GenericType> getImportaciones_estados() {
        return importaciones_estados;
    }

    public void setImportaciones_estados(List<GenericType> importaciones_estados) {
        this.importaciones_estados = importaciones_estados;
    }

    /**
     * Returns the first category list; getProductos_categorias_herrajes reads the separate second
     * one.
     */
    public List<ProductosCategoria> getProductos_categorias() {
        return productos_categorias;
    }

    public void setProductos_categorias(List<ProductosCategoria> productos_categorias) {
        this.productos_categorias = productos_categorias;
    }

    public List<ProductosCategoria> getProductos_categorias_herrajes() {
        return productos_categorias_herrajes;
    }

    public void setProductos_categorias_herrajes(List<ProductosCategoria> productos_categorias_herrajes) {
        this.productos_categorias_herrajes = productos_categorias_herrajes;
    }

    public List<String> getFormas_de_pago() {
        return formas_de_pago;
    }

    public void setFormas_de_pago(List<String> formas_de_pago) {
        this.formas_de_pago = formas_de_pago;
    }

    public List<String> getFormas_de_entrega() {
        return formas_de_entrega;
    }

    public void setFormas_de_entrega(List<String> formas_de_entrega) {
        this.formas_de_entrega = formas_de_entrega;
    }

    /**
     * Returns the recipients list, which is a different reference from the one getUsuarios returns
     * unless a caller passed the same list to both setters.
     */
    public List<User> getMensajes_destinatarios() {
        return mensajes_destinatarios;
    }

    public void setMensajes_destinatarios(List<User> mensajes_destinatarios) {
        this.mensajes_destinatarios = mensajes_destinatarios;
    }

    public List<Grupo> getMensajes_grupos() {
        return mensajes_grupos;
    }

    public void setMensajes_grupos(List<Grupo> mensajes_grupos) {
        this.mensajes_grupos = mensajes_grupos;
    }

    /**
     * Returns the plain string list; Banco objects come from getBancos_bcra instead.
     */
    public List<String> getBancos() {
        return bancos;
    }

    public void setBancos(List<String> bancos) {
        this.bancos = bancos;
    }

    public List<Empresa> getEmpresas() {
        return empresas;
    }

    public void setEmpresas(List<Empresa> empresas) {
        this.empresas = empresas;
    }

    /**
     * Returns the credit operations; debit operations are read through
     * getBancos_operaciones_debito.
     */
    public List<BancosOperacionesCredito> getBancos_operaciones_credito() {
        return bancos_operaciones_credito;
    }

    public void setBancos_operaciones_credito(List<BancosOperacionesCredito> bancos_operaciones_credito) {
        this.bancos_operaciones_credito = bancos_operaciones_credito;
    }

    public List<BancosOperacionesDebito> getBancos_operaciones_debito() {
        return bancos_operaciones_debito;
    }

    public void setBancos_operaciones_debito(List<BancosOperacionesDebito> bancos_operaciones_debito) {
        this.bancos_operaciones_debito = bancos_operaciones_debito;
    }

    public List<BancosComprobante> getBancos_comprobantes() {
        return bancos_comprobantes;
    }

    public void setBancos_comprobantes(List<BancosComprobante> bancos_comprobantes) {
        this.bancos_comprobantes = bancos_comprobantes;
    }

    /**
     * Returns TipoComprobante elements, not the BancosComprobante elements returned by
     * getBancos_comprobantes.
     */
    public List<TipoComprobante> getTipo_comprobantes() {
        return tipo_comprobantes;
    }

    public void setTipo_comprobantes(List<TipoComprobante> tipo_comprobantes) {
        this.tipo_comprobantes = tipo_comprobantes;
    }

    public List<TiposMovimiento> getTipos_movimientos() {
        return tipos_movimientos;
    }

    public void setTipos_movimientos(List<TiposMovimiento> tipos_movimientos) {
        this.tipos_movimientos = tipos_movimientos;
    }

    public List<TipoCompra> getTipo_compras() {
        return tipo_compras;
    }

    public void setTipo_compras(List<TipoCompra> tipo_compras) {
        this.tipo_compras = tipo_compras;
    }

    public List<String> getTipo_ingreso_efectivo() {
        return tipo_ingreso_efectivo;
    }

    public void setTipo_ingreso_efectivo(List<String> tipo_ingreso_efectivo) {
        this.tipo_ingreso_efectivo = tipo_ingreso_efectivo;
    }

    public List<String> getTipo_caja_transferencia() {
        return tipo_caja_transferencia;
    }

    public void setTipo_caja_transferencia(List<String> tipo_caja_transferencia) {
        this.tipo_caja_transferencia = tipo_caja_transferencia;
    }

    /**
     * Returns the Caja list, null until setCajas runs.
     */
    public List<Caja> getCajas() {
        return cajas;
    }

    public void setCajas(List<Caja> cajas) {
        this.cajas = cajas;
    }

    /**
     * Returns the Api value, or null if it was never set.
     */
    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    /**
     * Returns the Banco list, independent of the string list behind getBancos.
     */
    public List<Banco> getBancos_bcra() {
        return bancos_bcra;
    }

    public void setBancos_bcra(List<Banco> bancos_bcra) {
        this.bancos_bcra = bancos_bcra;
    }

    public List<String> getPedidos_estados() {
        return pedidos_estados;
    }

    public void setPedidos_estados(List<String> pedidos_estados) {
        this.pedidos_estados = pedidos_estados;
    }

    /**
     * Returns null when no error was set; this class has no separate status flag, so null versus
     * text is the only error signal it gives.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the Vendedor list as stored, with no filtering.
     */
    public List<Vendedor> getVendedores() {
        return vendedores;
    }

    public void setVendedores(List<Vendedor> vendedores) {
        this.vendedores = vendedores;
    }

    public List<User> getUsuarios() {
        return usuarios;
    }

    public void setUsuarios(List<User> usuarios) {
        this.usuarios = usuarios;
    }

    /**
     * Returns TipoVenta objects; the similarly named getters further down, such as
     * getPedidos_tipo_venta, return plain strings.
     */
    public List<TipoVenta> getTipo_ventas() {
        return tipo_ventas;
    }

    public void setTipo_ventas(List<TipoVenta> tipo_ventas) {
        this.tipo_ventas = tipo_ventas;
    }

    public List<TipoVenta> getProducto_tipo_venta() {
        return producto_tipo_venta;
    }

    public void setProducto_tipo_venta(List<TipoVenta> producto_tipo_venta) {
        this.producto_tipo_venta = producto_tipo_venta;
    }

    public List<TipoVenta> getCompras_usuarios() {
        return compras_usuarios;
    }

    public void setCompras_usuarios(List<TipoVenta> compras_usuarios) {
        this.compras_usuarios = compras_usuarios;
    }

    /**
     * Its matching setter sits further down, after setUsuarios_remitos, rather than next to this
     * getter.
     */
    public List<TipoVenta> getCompras_usuarios_deposito() {
        return compras_usuarios_deposito;
    }

    public List<TipoVenta> getStock_listado() {
        return stock_listado;
    }

    public void setStock_listado(List<TipoVenta> stock_listado) {
        this.stock_listado = stock_listado;
    }

    public List<TipoVenta> getRecibos_lugares() {
        return recibos_lugares;
    }

    public void setRecibos_lugares(List<TipoVenta> recibos_lugares) {
        this.recibos_lugares = recibos_lugares;
    }

    /**
     * Returns the codes list; getStock_cuadro_categorias returns the other TipoStockCuadro list.
     */
    public List<TipoStockCuadro> getStock_cuadro_codigos() {
        return stock_cuadro_codigos;
    }

    public void setStock_cuadro_codigos(List<TipoStockCuadro> stock_cuadro_codigos) {
        this.stock_cuadro_codigos = stock_cuadro_codigos;
    }

    public List<TipoStockCuadro> getStock_cuadro_categorias() {
        return stock_cuadro_categorias;
    }

    public void setStock_cuadro_categorias(List<TipoStockCuadro> stock_cuadro_categorias) {
        this.stock_cuadro_categorias = stock_cuadro_categorias;
    }

    /**
     * Returns a third User list, kept apart from usuarios and mensajes_destinatarios.
     */
    public List<User> getUsuarios_remitos() {
        return usuarios_remitos;
    }

    public void setUsuarios_remitos(List<User> usuarios_remitos) {
        this.usuarios_remitos = usuarios_remitos;
    }

    /**
     * Pairs with getCompras_usuarios_deposito above; it stores the reference as given, the same as
     * the other setters.
     */
    public void setCompras_usuarios_deposito(List<TipoVenta> compras_usuarios_deposito) {
        this.compras_usuarios_deposito = compras_usuarios_deposito;
    }

    /**
     * Returns strings, not TipoVenta objects, like the three getters that follow it.
     */
    public List<String> getPedidos_tipo_venta() {
        return pedidos_tipo_venta;
    }

    public void setPedidos_tipo_venta(List<String> pedidos_tipo_venta) {
        this.pedidos_tipo_venta = pedidos_tipo_venta;
    }

    public List<String> getPresupuestos_tipo_venta() {
        return presupuestos_tipo_venta;
    }

    public void setPresupuestos_tipo_venta(List<String> presupuestos_tipo_venta) {
        this.presupuestos_tipo_venta = presupuestos_tipo_venta;
    }

    public List<String> getClientes_tipo_venta() {
        return clientes_tipo_venta;
    }

    public void setClientes_tipo_venta(List<String> clientes_tipo_venta) {
        this.clientes_tipo_venta = clientes_tipo_venta;
    }

    public List<String> getPedidos_productos_tipo_venta() {
        return pedidos_productos_tipo_venta;
    }

    public void setPedidos_productos_tipo_venta(List<String> pedidos_productos_tipo_venta) {
        this.pedidos_productos_tipo_venta = pedidos_productos_tipo_venta;
    }

    /**
     * Returns the general group list; the herrajes and telas groups are read through their own
     * getters.
     */
    public List<ProductoGrupo> getProductos_grupos() {
        return productos_grupos;
    }

    public void setProductos_grupos(List<ProductoGrupo> productos_grupos) {
        this.productos_grupos = productos_grupos;
    }

    public List<ProductoGrupo> getProductos_grupos_herrajes() {
        return productos_grupos_herrajes;
    }

    public void setProductos_grupos_herrajes(List<ProductoGrupo> productos_grupos_herrajes) {
        this.productos_grupos_herrajes = productos_grupos_herrajes;
    }

    /**
     * Returns the last of the three ProductoGrupo lists, null until set.
     */
    public List<ProductoGrupo> getProductos_grupos_telas() {
        return productos_grupos_telas;
    }

    public void setProductos_grupos_telas(List<ProductoGrupo> productos_grupos_telas) {
        this.productos_grupos_telas = productos_grupos_telas;
    }
}
