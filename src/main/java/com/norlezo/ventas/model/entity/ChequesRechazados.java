/*
 * Plain bean of four string totals, two overall and two for the vendedor, created empty and filled
 * through setters. Counts and amounts are all kept as text, so callers must parse them before
 * comparing or summing; none of them is validated, and any of them may be null.
 */
package com.norlezo.ventas.model.entity;

public class ChequesRechazados {

    private String total_cheques;
    private String total_monto;
    private String vendedor_cheques;
    private String vendedor_monto;

    /**
     * All four fields start null until a setter runs.
     */
    public ChequesRechazados() {
    }

    public String getTotal_cheques() {
        return total_cheques;
    }

    public void setTotal_cheques(String total_cheques) {
        this.total_cheques = total_cheques;
    }

    public String getTotal_monto() {
        return total_monto;
    }

    public void setTotal_monto(String total_monto) {
        this.total_monto = total_monto;
    }

    public String getVendedor_cheques() {
        return vendedor_cheques;
    }

    public void setVendedor_cheques(String vendedor_cheques) {
        this.vendedor_cheques = vendedor_cheques;
    }

    public String getVendedor_monto() {
        return vendedor_monto;
    }

    public void setVendedor_monto(String vendedor_monto) {
        this.vendedor_monto = vendedor_monto;
    }
}
