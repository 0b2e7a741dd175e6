/*
 * Plain mutable bean holding a long id and eight string fields, amounts among them, all kept as
 * text with no parsing. The empty constructor plus getter/setter pairs let code create a blank
 * instance and fill it one field at a time; nothing here validates or converts a value, so a field
 * stays 0 or null until it is set.
 */
package com.norlezo.ventas.model.entity;

public class Caja {

    private long id;
    private String nombre;
    private String responsable;
    /**
     * saldo, saldo_usd, monto and both cheque totals are strings, so a caller must parse them
     * before doing any arithmetic and must handle null.
     */
    private String saldo;
    private String saldo_usd;
    private String cheques;
    private String monto;
    private String cheques_cantidad;
    private String cheques_monto;

    /**
     * Leaves id at 0 and every string field null.
     */
    public Caja() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getResponsable() {
        return responsable;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getSaldo_usd() {
        return saldo_usd;
    }

    public void setSaldo_usd(String saldo_usd) {
        this.saldo_usd = saldo_usd;
    }

    public String getCheques() {
        return cheques;
    }

    public void setCheques(String cheques) {
        this.cheques = cheques;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getCheques_cantidad() {
        return cheques_cantidad;
    }

    public void setCheques_cantidad(String cheques_cantidad) {
        this.cheques_cantidad = cheques_cantidad;
    }

    public String getCheques_monto() {
        return cheques_monto;
    }

    public void setCheques_monto(String cheques_monto) {
        this.cheques_monto = cheques_monto;
    }

}
