package com.norlezo.ventas.model.entity;

/**
 * Bank card from the config. The app reads no field of it.
 */
public class BancosTarjeta {
}
