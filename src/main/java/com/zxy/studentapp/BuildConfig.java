package com.zxy.studentapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zxy.yjcfr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10207;
  public static final String VERSION_NAME = "1.2.7";

  public static final String UMENGID = "";
  public static final String WEIBOID = "YOUR_WEIBO_APP_ID";
  public static final String WECHATID = "";
  public static final String FACEID = "";
  public static final boolean LOG_SWITCH = false;
}
