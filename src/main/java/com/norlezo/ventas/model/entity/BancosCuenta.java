package com.norlezo.ventas.model.entity;

/**
 * Bank account offered for deposits and transfers, shown as "banco cuenta".
 */
public class BancosCuenta {

    private String banco;
    private String cuenta;

    public String getBanco() {
        return banco;
    }

    public String getCuenta() {
        return cuenta;
    }
}
