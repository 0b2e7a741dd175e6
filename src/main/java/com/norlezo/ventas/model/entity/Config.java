/*
 * Plain holder for a Config record: thirteen fields, each with a getter and setter, and no
 * behaviour beyond storing values. Unlike the other entity classes here it has no Parcel support,
 * so passing it between Android components needs some other means.
 */
package com.norlezo.ventas.model.entity;

public class Config {

    private String id;
    /**
     * The dolar value, the four Tna/Tea values and both minimo values are stored as text. No
     * conversion happens in this class, so callers must parse them and handle null when a value
     * was never set.
     */
    private String dolar;
    /**
     * Both version values are opaque strings, and this class does no comparison between them.
     */
    private String appLastVersion;
    private String appMinVersion;
    private String descuentoTna;
    private String descuentoTea;
    private String descubiertoTna;
    private String descubiertoTea;
    /**
     * The three int fields default to 0 when never set, while the String fields default to null. A
     * caller reading an unset Config therefore sees 0 for these rather than a missing value.
     */
    private int pedidos_suspendidos;
    private int precios_especiales_suspendidos;
    private int precios_en_blue;
    private String minimo_venta;
    private String minimo_reparto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDolar() {
        return dolar;
    }

    public void setDolar(String dolar) {
        this.dolar = dolar;
    }

    public String getAppLastVersion() {
        return appLastVersion;
    }

    public void setAppLastVersion(String appLastVersion) {
        this.appLastVersion = appLastVersion;
    }

    public String getAppMinVersion() {
        return appMinVersion;
    }

    public void setAppMinVersion(String appMinVersion) {
        this.appMinVersion = appMinVersion;
    }

    public String getDescuentoTna() {
        return descuentoTna;
    }

    public void setDescuentoTna(String descuentoTna) {
        this.descuentoTna = descuentoTna;
    }

    public String getDescuentoTea() {
        return descuentoTea;
    }

    public void setDescuentoTea(String descuentoTea) {
        this.descuentoTea = descuentoTea;
    }

    public String getDescubiertoTna() {
        return descubiertoTna;
    }

    public void setDescubiertoTna(String descubiertoTna) {
        this.descubiertoTna = descubiertoTna;
    }

    public String getDescubiertoTea() {
        return descubiertoTea;
    }

    public void setDescubiertoTea(String descubiertoTea) {
        this.descubiertoTea = descubiertoTea;
    }

    public int getPedidos_suspendidos() {
        return pedidos_suspendidos;
    }

    public void setPedidos_suspendidos(int pedidos_suspendidos) {
        this.pedidos_suspendidos = pedidos_suspendidos;
    }

    public int getPrecios_especiales_suspendidos() {
        return precios_especiales_suspendidos;
    }

    public void setPrecios_especiales_suspendidos(int precios_especiales_suspendidos) {
        this.precios_especiales_suspendidos = precios_especiales_suspendidos;
    }

    public int getPrecios_en_blue() {
        return precios_en_blue;
    }

    public void setPrecios_en_blue(int precios_en_blue) {
        this.precios_en_blue = precios_en_blue;
    }

    public String getMinimo_venta() {
        return minimo_venta;
    }

    public void setMinimo_venta(String minimo_venta) {
        this.minimo_venta = minimo_venta;
    }

    public String getMinimo_reparto() {
        return minimo_reparto;
    }

    public void setMinimo_reparto(String minimo_reparto) {
        this.minimo_reparto = minimo_reparto;
    }
}
