package com.evdelix.downloader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.evdelix.downloader";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "member_sdkWithUpdateWithApplicationWithoutSplashDlOnlineDex";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: member_sdkWithUpdateWithApplicationWithoutSplashDlOnlineDex
  public static final String FLAVOR_app = "member_sdk";
  public static final String FLAVOR_switch = "withUpdate";
  public static final String FLAVOR_application = "withApplication";
  public static final String FLAVOR_splash = "withoutSplash";
  public static final String FLAVOR_sdk = "dl";
  public static final String FLAVOR_env = "online";
  public static final String FLAVOR_dex = "dex";
}
