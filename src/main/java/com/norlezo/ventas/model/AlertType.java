package com.norlezo.ventas.model;

/**
 * Kind of a toast or alert. The values are the type codes DialogHelper switches on: 0 info,
 * 1 warning, 2 success, 3 error.
 */
public enum AlertType {
    InfoType(0),
    WarningType(1),
    SuccessType(2),
    ErrorType(3);

    private final int value;

    AlertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
