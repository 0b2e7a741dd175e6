/*
 * Reports a notification being marked read, holding the read flag and the notification id, both as
 * Strings, plus an error text; all three start as null.
 */
package com.norlezo.ventas.api.response;

public class NotificacionLeidaResponse {

    private String notificacion_leida;
    /**
     * Kept as a String, so comparing it with a numeric id needs conversion.
     */
    private String notificacion_id;

    private String error;


    public String getNotificacion_leida() {
        return notificacion_leida;
    }

    public void setNotificacion_leida(String notificacion_leida) {
        this.notificacion_leida = notificacion_leida;
    }

    public String getNotificacion_id() {
        return notificacion_id;
    }

    public void setNotificacion_id(String notificacion_id) {
        this.notificacion_id = notificacion_id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
