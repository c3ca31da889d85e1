/*
 * Stand-in for umeng social's OauthHelper (the SDK is not served): the local accounts that the
 * sign-in stand-in grants (uid, access token, expiry), kept in the app's private preferences.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
    private static final String PREFS_NAME = "umeng_socialize_oauth";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(platform + "_token")
                && prefs.getLong(platform + "_expires", 0) > System.currentTimeMillis();
    }

    /** The platform's user id on this device, kept after the authorisation is removed. */
    public static String getUsid(Context context, SHARE_MEDIA platform) {
        return prefs(context).getString(platform + "_uid", null);
    }

    /** Keeps an account as the authorisation hands it on: "uid", "access_token", "expires_in" (seconds). */
    public static void saveAccessToken(Context context, SHARE_MEDIA platform, Bundle account) {
        long expiresAt = System.currentTimeMillis() + Long.parseLong(account.getString("expires_in")) * 1000;
        prefs(context).edit()
                .putString(platform + "_uid", account.getString("uid"))
                .putString(platform + "_token", account.getString("access_token"))
                .putLong(platform + "_expires", expiresAt)
                .commit();
    }

    public static void remove(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().remove(platform + "_token").remove(platform + "_expires").commit();
    }
}
