package com.jalritec.retrocalls;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalritec.retrocalls";
  public static final String BUILD_TYPE = "release";
  public static final String Base_URL = "https://telecom-api.example/api/v1/";
  public static final String Base_URL2 = "http://voicesms.telecom-api.example/api/web/v1/";
  public static final String Base_URL_SKILL_MATCH = "http://jobs-portal.example/skill-match/mobile/api/";
}
