package com.dranerel.android.businesscalendar.trail;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranerel.android.businesscalendar.trail";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v2.8";
  public static final int VERSION_CODE = 114;
}
