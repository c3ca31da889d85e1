package com.galvavel.seetao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * The name ends with the same value as BuildConfig.APPLICATION_ID.
     */
    public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.galvavel.seetao";
  }
}
