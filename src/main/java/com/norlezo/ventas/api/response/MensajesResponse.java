package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Notificacion;

import java.util.List;

/**
 * Messages (sent, received or all), plus an error text.
 */
public class MensajesResponse {

    private List<Notificacion> mensajes;
    private String error;

    public List<Notificacion> getMensajes() {
        return mensajes;
    }

    public String getError() {
        return error;
    }
}
