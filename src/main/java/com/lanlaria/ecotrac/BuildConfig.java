package com.lanlaria.ecotrac;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanlaria.ecotrac";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app32";
  public static final int VERSION_CODE = 24900;
  public static final String VERSION_NAME = "2.4.9";
}
