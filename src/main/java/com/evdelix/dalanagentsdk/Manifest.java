package com.evdelix.dalanagentsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Name begins with the application ID set in BuildConfig.
     */
    public static final String RECEIVE = "com.tencent.tmgp.ywhcchwy.permission.sofire.RECEIVE";
  }
}
