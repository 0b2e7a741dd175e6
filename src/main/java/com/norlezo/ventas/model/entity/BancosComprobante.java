package com.norlezo.ventas.model.entity;

/**
 * Bank voucher type from the config. The app reads no field of it.
 */
public class BancosComprobante {
}
