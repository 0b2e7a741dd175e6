package com.norlezo.ventas.model.entity;

/**
 * Bank debit operation type from the config. The app reads no field of it.
 */
public class BancosOperacionesDebito {
}
