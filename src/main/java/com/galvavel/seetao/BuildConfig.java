package com.galvavel.seetao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galvavel.seetao";
  public static final String BUILD_TYPE = "publish";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "2.2.1";
}
