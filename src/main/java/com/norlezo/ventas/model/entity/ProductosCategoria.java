/*
 * Holds one product category as a mutable bean with plain getters and setters and no validation or
 * conversion. Its fields are an id and name, a parent reference, a group and four stock summary
 * values, all kept as strings.
 */
package com.norlezo.ventas.model.entity;

/**
 * Unlike the Producto and Recibo entities, this class is neither Parcelable nor Serializable, so
 * it cannot be put into a Bundle directly; it has only the implicit no-argument constructor.
 */
public class ProductosCategoria {

    private String nombre;
    private String id;
    private String parent;
    /**
     * The four stock values are raw strings, so callers must parse them before any date handling
     * or arithmetic.
     */
    private String stockFecha;
    private String stockTotal;
    private String stockPrecio;
    private String stockCosto;
    private String grupo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getStockFecha() {
        return stockFecha;
    }

    public void setStockFecha(String stockFecha) {
        this.stockFecha = stockFecha;
    }

    public String getStockTotal() {
        return stockTotal;
    }

    public void setStockTotal(String stockTotal) {
        this.stockTotal = stockTotal;
    }

    public String getStockPrecio() {
        return stockPrecio;
    }

    public void setStockPrecio(String stockPrecio) {
        this.stockPrecio = stockPrecio;
    }

    public String getStockCosto() {
        return stockCosto;
    }

    public void setStockCosto(String stockCosto) {
        this.stockCosto = stockCosto;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }
}
