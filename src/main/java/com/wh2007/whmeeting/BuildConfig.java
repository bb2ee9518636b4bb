package com.wh2007.whmeeting;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.meeting";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "whmeeting";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "V3.4.030501";
  public static final int ProductVervision = 0;
}
