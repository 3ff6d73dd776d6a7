package com.dalvelio.launcher2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalvelio.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "argentina";
  public static final int VERSION_CODE = 5050101;
  public static final String VERSION_NAME = "6.1.0.232";
}
