/*
 * Plain holder of sales figures kept as strings: overall counts and amounts over 30 and 60 days
 * with an increment and a difference, per-seller counts and amounts over 30, 60 and 90 days,
 * own-sales totals and two USD amounts. It has no logic, validation or Parcelable support, unlike
 * the sibling entities; instances come from the implicit no-argument constructor and are filled
 * through the setters.
 */
package com.norlezo.ventas.model.entity;

public class Venta {

    /**
     * Each field is a String with no conversion, so callers must parse before any arithmetic and
     * must handle null for any value never set.
     */
    private String ventas_generales_30_dias_cantidad;
    private String ventas_generales_30_dias_monto;
    private String ventas_generales_60_dias_cantidad;
    private String ventas_generales_60_dias_monto;
    /**
     * Stored as received; nothing here derives incremento or diferencia from the 30- and 60-day
     * fields, so they can disagree if set separately.
     */
    private String ventas_generales_incremento;
    private String ventas_generales_diferencia;
    /**
     * Per-seller figures use the same count-and-amount pairing as the general ones but add a
     * 90-day window.
     */
    private String ventas_vendedor_30_dias_cantidad;
    private String ventas_vendedor_30_dias_monto;
    private String ventas_vendedor_60_dias_cantidad;
    private String ventas_vendedor_60_dias_monto;
    private String ventas_vendedor_90_dias_cantidad;
    private String ventas_vendedor_90_dias_monto;
    /**
     * The mis_ventas values are kept apart from the ventas_vendedor windows, and no relation
     * between them is enforced.
     */
    private String mis_ventas_cantidad;
    private String mis_ventas_monto;
    /**
     * Only the 30-day seller amount and the own-sales amount have _usd counterparts, and no
     * conversion links either one to its local-currency field.
     */
    private String ventas_vendedor_30_dias_monto_usd;
    private String mis_ventas_monto_usd;

    public String getVentas_generales_30_dias_cantidad() {
        return ventas_generales_30_dias_cantidad;
    }

    /**
     * Setters store the reference as given with no trimming or format check, so an empty string
     * and null stay distinct values.
     */
    public void setVentas_generales_30_dias_cantidad(String ventas_generales_30_dias_cantidad) {
        this.ventas_generales_30_dias_cantidad = ventas_generales_30_dias_cantidad;
    }

    public String getVentas_generales_30_dias_monto() {
        return ventas_generales_30_dias_monto;
    }

    public void setVentas_generales_30_dias_monto(String ventas_generales_30_dias_monto) {
        this.ventas_generales_30_dias_monto = ventas_generales_30_dias_monto;
    }

    public String getVentas_generales_60_dias_cantidad() {
        return ventas_generales_60_dias_cantidad;
    }

    public void setVentas_generales_60_dias_cantidad(String ventas_generales_60_dias_cantidad) {
        this.ventas_generales_60_dias_cantidad = ventas_generales_60_dias_cantidad;
    }

    public String getVentas_generales_60_dias_monto() {
        return ventas_generales_60_dias_monto;
    }

    public void setVentas_generales_60_dias_monto(String ventas_generales_60_dias_monto) {
        this.ventas_generales_60_dias_monto = ventas_generales_60_dias_monto;
    }

    public String getVentas_generales_incremento() {
        return ventas_generales_incremento;
    }

    public void setVentas_generales_incremento(String ventas_generales_incremento) {
        this.ventas_generales_incremento = ventas_generales_incremento;
    }

    public String getVentas_generales_diferencia() {
        return ventas_generales_diferencia;
    }

    public void setVentas_generales_diferencia(String ventas_generales_diferencia) {
        this.ventas_generales_diferencia = ventas_generales_diferencia;
    }

    public String getVentas_vendedor_30_dias_cantidad() {
        return ventas_vendedor_30_dias_cantidad;
    }

    public void setVentas_vendedor_30_dias_cantidad(String ventas_vendedor_30_dias_cantidad) {
        this.ventas_vendedor_30_dias_cantidad = ventas_vendedor_30_dias_cantidad;
    }

    public String getVentas_vendedor_30_dias_monto() {
        return ventas_vendedor_30_dias_monto;
    }

    public void setVentas_vendedor_30_dias_monto(String ventas_vendedor_30_dias_monto) {
        this.ventas_vendedor_30_dias_monto = ventas_vendedor_30_dias_monto;
    }

    public String getVentas_vendedor_60_dias_cantidad() {
        return ventas_vendedor_60_dias_cantidad;
    }

    public void setVentas_vendedor_60_dias_cantidad(String ventas_vendedor_60_dias_cantidad) {
        this.ventas_vendedor_60_dias_cantidad = ventas_vendedor_60_dias_cantidad;
    }

    public String getVentas_vendedor_60_dias_monto() {
        return ventas_vendedor_60_dias_monto;
    }

    public void setVentas_vendedor_60_dias_monto(String ventas_vendedor_60_dias_monto) {
        this.ventas_vendedor_60_dias_monto = ventas_vendedor_60_dias_monto;
    }

    public String getVentas_vendedor_90_dias_cantidad() {
        return ventas_vendedor_90_dias_cantidad;
    }

    public void setVentas_vendedor_90_dias_cantidad(String ventas_vendedor_90_dias_cantidad) {
        this.ventas_vendedor_90_dias_cantidad = ventas_vendedor_90_dias_cantidad;
    }

    public String getVentas_vendedor_90_dias_monto() {
        return ventas_vendedor_90_dias_monto;
    }

    public void setVentas_vendedor_90_dias_monto(String ventas_vendedor_90_dias_monto) {
        this.ventas_vendedor_90_dias_monto = ventas_vendedor_90_dias_monto;
    }

    public String getMis_ventas_cantidad() {
        return mis_ventas_cantidad;
    }

    public void setMis_ventas_cantidad(String mis_ventas_cantidad) {
        this.mis_ventas_cantidad = mis_ventas_cantidad;
    }

    public String getMis_ventas_monto() {
        return mis_ventas_monto;
    }

    public void setMis_ventas_monto(String mis_ventas_monto) {
        this.mis_ventas_monto = mis_ventas_monto;
    }

    /**
     * Returns whatever was last set, or null if the setter was never called.
     */
    public String getVentas_vendedor_30_dias_monto_usd() {
        return ventas_vendedor_30_dias_monto_usd;
    }

    public void setVentas_vendedor_30_dias_monto_usd(String ventas_vendedor_30_dias_monto_usd) {
        this.ventas_vendedor_30_dias_monto_usd = ventas_vendedor_30_dias_monto_usd;
    }

    public String getMis_ventas_monto_usd() {
        return mis_ventas_monto_usd;
    }

    public void setMis_ventas_monto_usd(String mis_ventas_monto_usd) {
        this.mis_ventas_monto_usd = mis_ventas_monto_usd;
    }
}
