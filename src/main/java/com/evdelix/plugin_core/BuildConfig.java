package com.evdelix.plugin_core;

public final class  BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.evdelix.plugin_core";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "evdelixOnline";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR_type = "evdelix";
  public static final String FLAVOR_env = "online";
}
