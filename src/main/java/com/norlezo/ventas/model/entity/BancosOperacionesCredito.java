package com.norlezo.ventas.model.entity;

/**
 * Bank credit operation type from the config. The app reads no field of it.
 */
public class BancosOperacionesCredito {
}
