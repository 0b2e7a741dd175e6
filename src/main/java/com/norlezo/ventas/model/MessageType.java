package com.norlezo.ventas.model;

/**
 * Whether the messages popup lists messages or notifications. -1, used by some callers, is
 * neither of these.
 */
public enum MessageType {
    MessageType(1),
    NotificationType(2);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
