package com.norlezo.ventas.model.entity;

/**
 * Purchase type from the config. The app reads no field of it.
 */
public class TipoCompra {
}
