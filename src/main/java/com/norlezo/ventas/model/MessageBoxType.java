/*
 * Three message box kinds, each holding a fixed integer code of 1, 2 or 3 that getValue returns.
 */
package com.norlezo.ventas.model;

public enum MessageBoxType {
    MessageInboxType(1),
    MessageOutboxType(2),
    MessageAllType(3);

    private final int value;

    MessageBoxType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
