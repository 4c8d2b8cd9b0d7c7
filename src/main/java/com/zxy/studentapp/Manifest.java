package com.zxy.studentapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * 极光推送自定义广播权限
     */
    public static final String JPUSH_MESSAGE = "com.zxy.yjcfr.permission.JPUSH_MESSAGE";
    public static final String main = "com.zxy.yjcfr.main";
  }
}
