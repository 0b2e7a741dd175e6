package com.norlezo.ventas.api.response;

/**
 * Result of marking every notification as read, with its description.
 */
public class NotificacionesTodoLeidoResponse {

    private String notificaciones_leidas;
    private String notificacion_descripcion;

    public String getNotificaciones_leidas() {
        return notificaciones_leidas;
    }

    public String getNotificacion_descripcion() {
        return notificacion_descripcion;
    }
}
