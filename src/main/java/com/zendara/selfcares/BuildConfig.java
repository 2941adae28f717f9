package com.zendara.selfcares;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zendara.selfcares";
  public static final String BUILD_TYPE = "release";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final String SEND_BIRD_KEY = "YOUR_SEND_BIRD_APP_ID";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.3";
}
