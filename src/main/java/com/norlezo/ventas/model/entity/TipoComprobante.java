package com.norlezo.ventas.model.entity;

/**
 * Voucher type from the config.
 */
public class TipoComprobante {

    private String codigo;

    public String getCodigo() {
        return codigo;
    }
}
