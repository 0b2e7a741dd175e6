/*
 * Collects the filter choices for the movements list as plain text. An instance from the no-arg
 * constructor has every field null, so it filters nothing until setters are called. Values are
 * stored exactly as passed, with no parsing or range checks.
 */
package com.norlezo.ventas.model.entity;

/**
 * Filter of the cash box movements list. Every value is text and null means not filtered.
 */
public class MovimientoFiltro {

    private String cajaId;
    private String cliente;
    private String fechaDesde;
    private String fechaHasta;
    private String moneda;
    private String monto;
    /**
     * montoDesde and montoHasta bound a range, while monto holds a single amount. All three can be
     * set at once, and nothing checks that montoDesde is at most montoHasta, so "500" and "100"
     * are both kept.
     */
    private String montoDesde;
    private String montoHasta;
    private String notas;
    private String pedido_id;
    private String tipoMovimiento;
    private String usuario_movimiento;

    public MovimientoFiltro() {
    }

    public String getCajaId() {
        return cajaId;
    }

    public void setCajaId(String cajaId) {
        this.cajaId = cajaId;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    /**
     * fechaDesde and fechaHasta are kept as text, so their format and their order are up to the
     * caller; nothing here compares them.
     */
    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public void setFechaHasta(String fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMontoDesde() {
        return montoDesde;
    }

    public void setMontoDesde(String montoDesde) {
        this.montoDesde = montoDesde;
    }

    public String getMontoHasta() {
        return montoHasta;
    }

    public void setMontoHasta(String montoHasta) {
        this.montoHasta = montoHasta;
    }

    public String getNotas() {
        return notas;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getTipoMovimiento() {
        return tipoMovimiento;
    }

    public void setTipoMovimiento(String tipoMovimiento) {
        this.tipoMovimiento = tipoMovimiento;
    }

    public String getUsuario_movimiento() {
        return usuario_movimiento;
    }

    public void setUsuario_movimiento(String usuario_movimiento) {
        this.usuario_movimiento = usuario_movimiento;
    }
}
