package com.norlezo.ventas.model.entity;

/**
 * One line of a client's account movements. Amounts and ids are text.
 */
public class ClienteMovimiento {

    private String descripcion;
    private String fecha;
    private String monto_ars;
    private String pago_id;
    private String pedido_id;

    public String getDescripcion() {
        return descripcion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getMonto_ars() {
        return monto_ars;
    }

    public String getPago_id() {
        return pago_id;
    }

    public String getPedido_id() {
        return pedido_id;
    }
}
