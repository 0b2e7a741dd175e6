/*
 * Holds a login answer as read-only fields; nothing in the class writes them, so the two booleans
 * default to false and the rest to null until filled.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.User;

/**
 * Login answer: the two flags, the error texts, the user and the password hash to keep.
 */
public class LoginResponse {

    /**
     * successfullyLogged and hasError are separate fields that this class does not keep
     * consistent, so check both.
     */
    private boolean successfullyLogged;
    private boolean hasError;
    private String error;
    private String error_descripcion;
    private User user;
    private String password_hash;
    private Api api;

    public boolean isSuccessfullyLogged() {
        return successfullyLogged;
    }

    public boolean isHasError() {
        return hasError;
    }

    public String getError() {
        return error;
    }

    public String getError_descripcion() {
        return error_descripcion;
    }

    public User getUser() {
        return user;
    }

    public String getPassword_hash() {
        return password_hash;
    }

    public Api getApi() {
        return api;
    }
}
