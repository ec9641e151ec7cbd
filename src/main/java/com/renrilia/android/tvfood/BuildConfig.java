package com.renrilia.android.tvfood;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrilia.android.tvfood";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 614;
  public static final String VERSION_NAME = "6.1.4";
}
