package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.User;

import java.util.List;

/**
 * Users that can be picked in the caja filter, plus an error text.
 */
public class CajaUsuariosResponse {

    private List<User> usuarios;
    private String error;

    public List<User> getUsuarios() {
        return usuarios;
    }

    public String getError() {
        return error;
    }
}
