/*
 * Holds one set of per-user permission values as a plain bean: thirty-eight private fields, each
 * with exactly one getter and one setter, and no constructor, validation or logic. Every value
 * except comisiones is a String, so any meaning a value carries is not enforced here. A reader has
 * to compare text and allow for null, which each String field holds until its setter runs. Unlike
 * User, it has no Parcel support of its own.
 */
package com.norlezo.ventas.model.entity;

public class UserPermission {

    /**
     * id and usuario are the only fields not named after an area. No code here links usuario to a
     * User object.
     */
    private String id;
    private String usuario;
    private String administracion;
    /**
     * The cheque fields are alta, baja and modificar, plus cheques_listado. Each is independent,
     * so setting one has no effect on the others.
     */
    private String cheque_alta;
    private String cheque_baja;
    private String cheque_modificar;
    private String cheques_listado;
    /**
     * Several areas come in _view and _abm pairs: compras, facturas, bancos, importaciones,
     * productos and stock. The bean stores each half separately and never keeps the two
     * consistent.
     */
    private String compras_abm;
    private String compras_view;
    private String facturas_abm;
    private String facturas_view;
    /**
     * clientes has clientes_abm here and a separate clientes_admin further down, but no _view
     * field.
     */
    private String clientes_abm;
    private String bancos_view;
    private String bancos_abm;
    private String importaciones_view;
    private String importaciones_abm;
    private String documentos_abm;
    private String notas_abm;
    private String productos_view;
    private String productos_abm;
    private String productos_costo;
    private String stock_view;
    private String stock_abm;
    /**
     * pedidos_admin and pedidos_confirmar are two separate fields with separate accessors.
     */
    private String pedidos_admin;
    private String precios_modificar;
    private String reportes_costos;
    private String reportes_ventas;
    private String home_ventas;
    private String email_pedidos;
    private String pagos_verificar;
    /**
     * superuser is just another String, and nothing in this class makes it override the other
     * fields.
     */
    private String superuser;
    private String solo_herrajes;
    private String solo_telas;
    private String premios;
    /**
     * comisiones is the only int field. It defaults to 0 rather than null, so it cannot show an
     * unset value the way the String fields can.
     */
    private int comisiones;
    private String clientes_admin;
    private String cajas_admin;
    private String pedidos_confirmar;

    /**
     * The accessors follow their own order rather than the field order; for example, superuser's
     * pair comes right after usuario's.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * Returns null when no value has been set, the same as every other String getter in this
     * class.
     */
    public String getSuperuser() {
        return superuser;
    }

    public void setSuperuser(String superuser) {
        this.superuser = superuser;
    }

    public String getAdministracion() {
        return administracion;
    }

    public void setAdministracion(String administracion) {
        this.administracion = administracion;
    }

    /**
     * The three cheque setters each write only their own field, so a caller that grants or clears
     * all cheque rights must call each one.
     */
    public String getCheque_alta() {
        return cheque_alta;
    }

    public void setCheque_alta(String cheque_alta) {
        this.cheque_alta = cheque_alta;
    }

    public String getCheque_baja() {
        return cheque_baja;
    }

    public void setCheque_baja(String cheque_baja) {
        this.cheque_baja = cheque_baja;
    }

    public String getCheque_modificar() {
        return cheque_modificar;
    }

    public void setCheque_modificar(String cheque_modificar) {
        this.cheque_modificar = cheque_modificar;
    }

    public String getCheques_listado() {
        return cheques_listado;
    }

    public void setCheques_listado(String cheques_listado) {
        this.cheques_listado = cheques_listado;
    }

    /**
     * In the compras pair, compras_abm's accessors come before compras_view's, the reverse of the
     * bancos and productos pairs; the order has no effect on behaviour.
     */
    public String getCompras_abm() {
        return compras_abm;
    }

    public void setCompras_abm(String compras_abm) {
        this.compras_abm = compras_abm;
    }

    public String getCompras_view() {
        return compras_view;
    }

    public void setCompras_view(String compras_view) {
        this.compras_view = compras_view;
    }

    public String getFacturas_abm() {
        return facturas_abm;
    }

    public void setFacturas_abm(String facturas_abm) {
        this.facturas_abm = facturas_abm;
    }

    public String getFacturas_view() {
        return facturas_view;
    }

    public void setFacturas_view(String facturas_view) {
        this.facturas_view = facturas_view;
    }

    public String getClientes_abm() {
        return clientes_abm;
    }

    public void setClientes_abm(String clientes_abm) {
        this.clientes_abm = clientes_abm;
    }

    public String getBancos_view() {
        return bancos_view;
    }

    public void setBancos_view(String bancos_view) {
        this.bancos_view = bancos_view;
    }

    public String getBancos_abm() {
        return bancos_abm;
    }

    public void setBancos_abm(String bancos_abm) {
        this.bancos_abm = bancos_abm;
    }

    public String getImportaciones_view() {
        return importaciones_view;
    }

    public void setImportaciones_view(String importaciones_view) {
        this.importaciones_view = importaciones_view;
    }

    public String getImportaciones_abm() {
        return importaciones_abm;
    }

    public void setImportaciones_abm(String importaciones_abm) {
        this.importaciones_abm = importaciones_abm;
    }

    public String getDocumentos_abm() {
        return documentos_abm;
    }

    public void setDocumentos_abm(String documentos_abm) {
        this.documentos_abm = documentos_abm;
    }

    public String getNotas_abm() {
        return notas_abm;
    }

    public void setNotas_abm(String notas_abm) {
        this.notas_abm = notas_abm;
    }

    public String getProductos_view() {
        return productos_view;
    }

    public void setProductos_view(String productos_view) {
        this.productos_view = productos_view;
    }

    public String getProductos_abm() {
        return productos_abm;
    }

    public void setProductos_abm(String productos_abm) {
        this.productos_abm = productos_abm;
    }

    /**
     * productos_costo is separate from both productos_view and productos_abm; none of the three is
     * derived from the others.
     */
    public String getProductos_costo() {
        return productos_costo;
    }

    public void setProductos_costo(String productos_costo) {
        this.productos_costo = productos_costo;
    }

    public String getStock_view() {
        return stock_view;
    }

    public void setStock_view(String stock_view) {
        this.stock_view = stock_view;
    }

    public String getStock_abm() {
        return stock_abm;
    }

    public void setStock_abm(String stock_abm) {
        this.stock_abm = stock_abm;
    }

    public String getPedidos_admin() {
        return pedidos_admin;
    }

    public void setPedidos_admin(String pedidos_admin) {
        this.pedidos_admin = pedidos_admin;
    }

    public String getPrecios_modificar() {
        return precios_modificar;
    }

    public void setPrecios_modificar(String precios_modificar) {
        this.precios_modificar = precios_modificar;
    }

    /**
     * The accessors for home_ventas sit before the reportes pair, even though the field is
     * declared after it.
     */
    public String getHome_ventas() {
        return home_ventas;
    }

    public void setHome_ventas(String home_ventas) {
        this.home_ventas = home_ventas;
    }

    public String getReportes_costos() {
        return reportes_costos;
    }

    public void setReportes_costos(String reportes_costos) {
        this.reportes_costos = reportes_costos;
    }

    public String getReportes_ventas() {
        return reportes_ventas;
    }

    public void setReportes_ventas(String reportes_ventas) {
        this.reportes_ventas = reportes_ventas;
    }

    public String getEmail_pedidos() {
        return email_pedidos;
    }

    public void setEmail_pedidos(String email_pedidos) {
        this.email_pedidos = email_pedidos;
    }

    public String getPagos_verificar() {
        return pagos_verificar;
    }

    public void setPagos_verificar(String pagos_verificar) {
        this.pagos_verificar = pagos_verificar;
    }

    /**
     * The solo_herrajes getter and setter are separated by the solo_telas pair, but both still
     * read and write the same field.
     */
    public String getSolo_herrajes() {
        return solo_herrajes;
    }

    public String getSolo_telas() {
        return solo_telas;
    }

    public void setSolo_telas(String solo_telas) {
        this.solo_telas = solo_telas;
    }

    public void setSolo_herrajes(String solo_herrajes) {
        this.solo_herrajes = solo_herrajes;
    }

    /**
     * cajas_admin and clientes_admin are declared last among the Strings but have their accessors
     * just before comisiones.
     */
    public String getCajas_admin() {
        return cajas_admin;
    }

    public void setCajas_admin(String cajas_admin) {
        this.cajas_admin = cajas_admin;
    }

    public String getClientes_admin() {
        return clientes_admin;
    }

    public void setClientes_admin(String clientes_admin) {
        this.clientes_admin = clientes_admin;
    }

    /**
     * Returns an int, so a value that was never set reads as 0, not null.
     */
    public int getComisiones() {
        return comisiones;
    }

    public void setComisiones(int comisiones) {
        this.comisiones = comisiones;
    }

    public String getPremios() {
        return premios;
    }

    public void setPremios(String premios) {
        this.premios = premios;
    }

    /**
     * This is the last accessor pair. Like the rest, it stores the given text unchanged, null and
     * empty included.
     */
    public String getPedidos_confirmar() {
        return pedidos_confirmar;
    }

    public void setPedidos_confirmar(String pedidos_confirmar) {
        this.pedidos_confirmar = pedidos_confirmar;
    }
}
