package com.yc.crop;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.yc.crop";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "24.7.25";
  public static final int VERSION_CODE = 14;
  public static final Integer time = 20211215;
}
