package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.UserPermission;

/**
 * Permissions of the logged user, plus an error text.
 */
public class UsuarioResponse {

    private UserPermission usuario_premisos;
    private String error;

    public UserPermission getUsuario_premisos() {
        return usuario_premisos;
    }

    public String getError() {
        return error;
    }
}
