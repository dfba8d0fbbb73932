package com.jalvodex.message;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APP_NAME = "Documentation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "btsDocumentation";
  public static final String LIBRARY_PACKAGE_NAME = "com.jalvodex.message";
}
