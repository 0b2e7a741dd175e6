package com.norlezo.ventas.model.entity;

/**
 * Movement type from the config. The app reads no field of it.
 */
public class TiposMovimiento {
}
