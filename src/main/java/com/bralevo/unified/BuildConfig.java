package com.bralevo.unified;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.bralevo.ngm.nativeclient.hotspin88";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "netHotspin88UiHotspin88";
  public static final int VERSION_CODE = 2338;
  public static final String VERSION_NAME = "19.9.0.16";
  // Fields from product flavor: netHotspin88
  public static final String FLAVOR_network = "netHotspin88";
  // Fields from product flavor: uiHotspin88
  public static final String FLAVOR_ui = "uiHotspin88";
}
