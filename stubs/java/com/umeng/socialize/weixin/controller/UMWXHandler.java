/*
 * Stand-in for umeng social's UMWXHandler (the SDK is not served): the WeChat handler. It reports
 * whether the WeChat app is installed by asking the package manager.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private final Context context;

    public UMWXHandler(Context context) {
        super(10086);
        this.context = context.getApplicationContext();
    }

    public boolean isClientInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
