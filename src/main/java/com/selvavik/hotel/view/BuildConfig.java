package com.selvavik.hotel.view;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jyinns.hotel.view";
  public static final String BUILD_TYPE = "jyinns_release";
  public static final String FLAVOR = "jyinnsv2";
  public static final int VERSION_CODE = 512;
  public static final String VERSION_NAME = "5.1.2";
  public static final String CLIENTVERSION = "8239d5da";
  public static final String MESSAGE = "I am the base apk";
  public static final String PLATFORM = "all";
}
