package com.galtator.appmarket;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.appstores";
  public static final String BUILD_TYPE = "releaseElf";
  public static final int VERSION_CODE = 20015;
  public static final String VERSION_NAME = "2.1.5.0";
  public static final String SERVER_URL = "https://api.market.example/";
  public static final String API_PREFIX = "/elfcloud";
}
