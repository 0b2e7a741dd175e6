/*
 * Holds a response that returns a list of Caja entries along with a dolar value, three descuento
 * strings, three descubierto strings, an Api object and an error string. Every member is a field
 * with a direct getter and setter. Nothing is computed, checked or converted here, so callers get
 * exactly what was stored.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Caja;

import java.util.List;

public class CajasResponse {

    private List<Caja> cajas;
    /**
     * Stored as a String, so any numeric use needs parsing by the caller; it stays null until set.
     */
    private String dolar;

    public List<Caja> getCajas() {
        return cajas;
    }

    public void setCajas(List<Caja> cajas) {
        this.cajas = cajas;
    }

    public String getDolar() {
        return dolar;
    }

    public void setDolar(String dolar) {
        this.dolar = dolar;
    }

    /**
     * The three descuento values and the three descubierto values below follow the same tna, tea,
     * tem suffix pattern, and all six are kept as raw strings.
     */
    private String descuento_tna;
    private String descuento_tea;
    private String descuento_tem;

    public String getDescuento_tna() {
        return descuento_tna;
    }

    public void setDescuento_tna(String descuento_tna) {
        this.descuento_tna = descuento_tna;
    }

    public String getDescuento_tea() {
        return descuento_tea;
    }

    public void setDescuento_tea(String descuento_tea) {
        this.descuento_tea = descuento_tea;
    }

    public String getDescuento_tem() {
        return descuento_tem;
    }

    public void setDescuento_tem(String descuento_tem) {
        this.descuento_tem = descuento_tem;
    }

    private String descubierto_tna;
    private String descubierto_tea;
    private String descubierto_tem;

    public String getDescubierto_tna() {
        return descubierto_tna;
    }

    public void setDescubierto_tna(String descubierto_tna) {
        this.descubierto_tna = descubierto_tna;
    }

    public String getDescubierto_tea() {
        return descubierto_tea;
    }

    public void setDescubierto_tea(String descubierto_tea) {
        this.descubierto_tea = descubierto_tea;
    }

    public String getDescubierto_tem() {
        return descubierto_tem;
    }

    public void setDescubierto_tem(String descubierto_tem) {
        this.descubierto_tem = descubierto_tem;
    }

    /**
     * api and error sit beside the data fields, so a single instance can hold data, an error, or
     * both; nothing here makes them exclusive.
     */
    private Api api;
    private String error;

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
