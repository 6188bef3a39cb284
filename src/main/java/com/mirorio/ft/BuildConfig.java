package com.mirorio.ft;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mirorio.ft";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 580;
  public static final String VERSION_NAME = "0.58";
}
