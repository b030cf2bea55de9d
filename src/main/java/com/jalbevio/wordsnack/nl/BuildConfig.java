package com.jalbevio.wordsnack.nl;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalbevio.wordsnack.nl";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.6.3";
  public static final int VERSION_CODE = 63;
}
