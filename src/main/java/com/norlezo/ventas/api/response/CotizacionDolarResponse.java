package com.norlezo.ventas.api.response;

/**
 * Current dollar rate, kept as the text the server sends.
 */
public class CotizacionDolarResponse {

    private String cotizacion_dolar;

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }
}
