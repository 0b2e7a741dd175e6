/*
 * Holds the result of registering a Compra. It carries a compra_registrada string, a
 * compra_descripcion string, the Compra object, a cuenta_cliente string and an array of error
 * strings, with plain getters and setters and no Api field.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Compra;

public class CompraNuevaResponse {

    /**
     * Unlike compra_modificada elsewhere, this result is a String rather than an int, so it is
     * null rather than 0 when absent.
     */
    private String compra_registrada;

    public String getCompra_registrada() {
        return compra_registrada;
    }

    public void setCompra_registrada(String compra_registrada) {
        this.compra_registrada = compra_registrada;
    }

    private String compra_descripcion;

    public String getCompra_descripcion() {
        return compra_descripcion;
    }

    public void setCompra_descripcion(String compra_descripcion) {
        this.compra_descripcion = compra_descripcion;
    }

    private Compra compra;

    public Compra getCompra() {
        return compra;
    }

    public void setCompra(Compra compra) {
        this.compra = compra;
    }

    private String cuenta_cliente;

    public String getCuenta_cliente() {
        return cuenta_cliente;
    }

    public void setCuenta_cliente(String cuenta_cliente) {
        this.cuenta_cliente = cuenta_cliente;
    }

    /**
     * error is an array rather than a single string, so several messages can arrive together, and
     * callers must allow for a null array when none were set.
     */
    private String[] error;

    public String[] getError() {
        return error;
    }

    public void setError(String[] error) {
        this.error = error;
    }
}
