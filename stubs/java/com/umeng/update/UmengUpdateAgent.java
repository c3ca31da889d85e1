/*
 * Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent (not served by any
 * registry). The newest version is the Umeng online parameter "latest_version" (read through
 * MobclickAgent.getConfigParams, i.e. the system property "umeng.online.latest_version"). A check
 * compares it with the app's versionName and answers the listener on the main thread:
 * 0 (yes) with the response when it is newer, 1 (no) when it is not, 3 (time out) when no newest
 * version is known, and 2 (no Wi-Fi) when update() (which, like the SDK's default, checks only on
 * Wi-Fi) runs without Wi-Fi. With auto popup on (the default) an available update shows the
 * update dialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

public class UmengUpdateAgent {
    static final String LATEST_VERSION_KEY = "latest_version";

    // The statuses handed to UmengUpdateListener.onUpdateReturned.
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_NONE_WIFI = 2;
    private static final int STATUS_TIMEOUT = 3;

    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** The silent check: only on Wi-Fi. */
    public static void update(Context context) {
        check(context, true);
    }

    /** The check the user asked for: on any network. */
    public static void forceUpdate(Context context) {
        check(context, false);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("New version available")
                .setMessage("Version " + response.version + " is available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void check(final Context context, boolean wifiOnly) {
        final int status;
        UpdateResponse response = null;
        String latest = MobclickAgent.getConfigParams(context, LATEST_VERSION_KEY);
        if (wifiOnly && !isWifi(context)) {
            status = STATUS_NONE_WIFI;
        } else if (latest == null || latest.trim().length() == 0) {
            status = STATUS_TIMEOUT;
        } else {
            boolean newer = compareVersions(latest.trim(), currentVersion(context)) > 0;
            response = new UpdateResponse(latest.trim());
            status = newer ? STATUS_YES : STATUS_NO;
        }
        final UpdateResponse result = response;
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, result);
                }
                if (status == STATUS_YES && updateAutoPopup) {
                    showUpdateDialog(context, result);
                }
            }
        });
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String currentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Compares dotted versions part by part as numbers ("2.10" > "2.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        StringBuilder digits = new StringBuilder();
        for (char c : part.trim().toCharArray()) {
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
    }
}
