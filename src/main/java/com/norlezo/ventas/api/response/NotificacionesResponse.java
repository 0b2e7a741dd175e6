/*
 * Read-only holder of a notification list, its api block and an error text; the class never
 * assigns them, so each getter returns null until filled.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Notificacion;

import java.util.List;

/**
 * Notifications; the api block carries the record total.
 */
public class NotificacionesResponse {

    private List<Notificacion> notificaciones;
    private Api api;
    private String error;

    public List<Notificacion> getNotificaciones() {
        return notificaciones;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
