package com.zendanor.AudysseyMultEq;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zendanor.AudysseyMultEq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PlayStore";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.14.2";
}
