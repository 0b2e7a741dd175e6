package com.norlezo.ventas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norlezo.ventas";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 530;
  public static final String VERSION_NAME = "1.12.5.l.530.070425";
}
