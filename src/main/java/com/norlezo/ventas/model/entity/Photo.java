package com.norlezo.ventas.model.entity;

/**
 * Photo taken by the camera screen. The app reads no field of it.
 */
public class Photo {
}
