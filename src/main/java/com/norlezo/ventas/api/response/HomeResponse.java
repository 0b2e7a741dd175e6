/*
 * Collects the data for a home screen in one object: the user, an Api object, an error text, a
 * dollar value kept as text, sales, per-price-type sales, commission periods and totals, pending
 * collections, rejected cheques, pending deliveries and orders awaiting confirmation. Every field
 * is a reference with a bare getter and setter, so any part left unset reads as null, and callers
 * must check each one before use.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.ChequesRechazados;
import com.norlezo.ventas.model.entity.CobrosPendientes;
import com.norlezo.ventas.model.entity.Comision;
import com.norlezo.ventas.model.entity.EntregasPendientes;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.Venta;
import com.norlezo.ventas.model.entity.VentaTipoPrecio;

import java.util.List;

public class HomeResponse {

    private User usuario;
    private Api api;
    private String error;
    /**
     * Kept as a String rather than a number, so any arithmetic needs parsing by the caller, and
     * the text comes back exactly as it was set.
     */
    private String dolar;


    private Venta ventas;
    /**
     * The list setters store the given reference as is, so later changes to the caller's list show
     * through the getter.
     */
    private List<VentaTipoPrecio> ventas_tipo_precio;

    private List<Comision> comisiones_periodos;
    /**
     * Uses the same Comision type as the list above, but holds a single object for the totals.
     */
    private Comision comisiones_totales;

    private CobrosPendientes cobros_pendientes;

    private ChequesRechazados cheques_rechazados;

    private EntregasPendientes entregas_pendientes;

    /**
     * Uses the EntregasPendientes type, like entregas_pendientes, so both fields carry the same
     * shape of data.
     */
    private EntregasPendientes pedidos_a_confirmar;

    public String getDolar() {
        return dolar;
    }

    public void setDolar(String dolar) {
        this.dolar = dolar;
    }

    public Venta getVentas() {
        return ventas;
    }

    public void setVentas(Venta ventas) {
        this.ventas = ventas;
    }

    public List<Comision> getComisiones_periodos() {
        return comisiones_periodos;
    }

    public void setComisiones_periodos(List<Comision> comisiones_periodos) {
        this.comisiones_periodos = comisiones_periodos;
    }

    public Comision getComisiones_totales() {
        return comisiones_totales;
    }

    public void setComisiones_totales(Comision comisiones_totales) {
        this.comisiones_totales = comisiones_totales;
    }

    public CobrosPendientes getCobros_pendientes() {
        return cobros_pendientes;
    }

    public void setCobros_pendientes(CobrosPendientes cobros_pendientes) {
        this.cobros_pendientes = cobros_pendientes;
    }

    public ChequesRechazados getCheques_rechazados() {
        return cheques_rechazados;
    }

    public void setCheques_rechazados(ChequesRechazados cheques_rechazados) {
        this.cheques_rechazados = cheques_rechazados;
    }

    public EntregasPendientes getEntregas_pendientes() {
        return entregas_pendientes;
    }

    public void setEntregas_pendientes(EntregasPendientes entregas_pendientes) {
        this.entregas_pendientes = entregas_pendientes;
    }

    public EntregasPendientes getPedidos_a_confirmar() {
        return pedidos_a_confirmar;
    }

    public void setPedidos_a_confirmar(EntregasPendientes pedidos_a_confirmar) {
        this.pedidos_a_confirmar = pedidos_a_confirmar;
    }

    public List<VentaTipoPrecio> getVentas_tipo_precio() {
        return ventas_tipo_precio;
    }

    public void setVentas_tipo_precio(List<VentaTipoPrecio> ventas_tipo_precio) {
        this.ventas_tipo_precio = ventas_tipo_precio;
    }

    public User getUsuario() {
        return usuario;
    }

    public void setUsuario(User usuario) {
        this.usuario = usuario;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
