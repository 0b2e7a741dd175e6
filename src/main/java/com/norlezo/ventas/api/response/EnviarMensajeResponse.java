package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Notificacion;

/**
 * Result of sending a message: the stored message, or a detail text when it was not sent.
 */
public class EnviarMensajeResponse {

    private Notificacion mensaje;
    private String detalle;
    private String error;

    public Notificacion getMensaje() {
        return mensaje;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getError() {
        return error;
    }
}
