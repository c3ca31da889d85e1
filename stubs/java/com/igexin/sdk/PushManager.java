/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry). As the
 * real client does once it has registered, initialize() gives the app its client id through the
 * app's push broadcast: action "com.igexin.sdk.action." + the PUSH_APPID meta-data of the manifest,
 * extras "action" = 10002 and "clientid". The id is made once per install (random, 32 hex digits)
 * and kept in the preferences file "igexin_stub". No push server is contacted, so no messages
 * (action 10001) arrive.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
    private static final int ACTION_CLIENT_ID = 10002;
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(final Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).commit();
        }
        String appId = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appId == null) {
            return;
        }
        final Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(app.getPackageName());
        intent.putExtra("action", ACTION_CLIENT_ID);
        intent.putExtra("clientid", cid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(intent);
            }
        });
    }
}
