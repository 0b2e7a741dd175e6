package com.norlezo.ventas.model.entity;

/**
 * Credentials returned by the client login, passed to the clients' app as extras.
 */
public class Login {

    private String cuit;
    private String database;
    private String hash_id;

    public String getCuit() {
        return cuit;
    }

    public String getDatabase() {
        return database;
    }

    public String getHash_id() {
        return hash_id;
    }
}
