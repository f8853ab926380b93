package com.dalvatra.lib.purchase.google;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.dalvatra.lib.purchase.google";

  public static final String BUILD_TYPE = "release";
}
