/*
 * Holds the result of deleting old notifications: three status values for deleted, read and unread
 * notifications, a description, an Api object and an error string, each with a bare getter and
 * setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;

public class NotificacionesEliminarViejasResponse {

    /**
     * All three notification values are Strings, not numbers, so a caller that needs a count must
     * parse them and handle null when one was never set.
     */
    private String notificaciones_eliminadas;
    private String notificaciones_leidas;
    private String notificaciones_no_leidas;
    private String notificacion_descripcion;

    /**
     * Uses the same Api type as most sibling response classes; this class only stores and returns
     * it and never inspects it.
     */
    private Api api;
    private String error;


    public String getNotificaciones_leidas() {
        return notificaciones_leidas;
    }

    public void setNotificaciones_leidas(String notificaciones_leidas) {
        this.notificaciones_leidas = notificaciones_leidas;
    }

    public String getNotificacion_descripcion() {
        return notificacion_descripcion;
    }

    public void setNotificacion_descripcion(String notificacion_descripcion) {
        this.notificacion_descripcion = notificacion_descripcion;
    }

    public String getNotificaciones_eliminadas() {
        return notificaciones_eliminadas;
    }

    public void setNotificaciones_eliminadas(String notificaciones_eliminadas) {
        this.notificaciones_eliminadas = notificaciones_eliminadas;
    }

    public String getNotificaciones_no_leidas() {
        return notificaciones_no_leidas;
    }

    public void setNotificaciones_no_leidas(String notificaciones_no_leidas) {
        this.notificaciones_no_leidas = notificaciones_no_leidas;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
