package com.norlezo.ventas.model;

/**
 * Kind of push token stored in UserToken.tipoToken.
 */
public enum TokenType {
    FirebaseType(1);

    private final int value;

    TokenType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
