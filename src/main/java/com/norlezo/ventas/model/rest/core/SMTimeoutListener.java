/*
 * Notified by SMRequest's callback when a response has status 500.
 */
package com.norlezo.ventas.model.rest.core;

public interface SMTimeoutListener
{
    void onTimeout(int id);
}
