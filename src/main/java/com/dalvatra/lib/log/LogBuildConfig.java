/*
 * Build-time constants for the log library: a release build with debugging turned off.
 */
package com.dalvatra.lib.log;

public final class LogBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dalvatra.lib.log";
  public static final String BUILD_TYPE = "release";
}
