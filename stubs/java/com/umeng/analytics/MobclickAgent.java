/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (not served by any
 * registry). Sessions, page views and events are recorded in the log, never sent.
 * Online parameters come from the Java system properties "umeng.online.<key>" (null when unset),
 * so tests and the start command can point the app at this machine before Application.onCreate.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;

    private static void record(String entry) {
        Log.d(TAG, entry);
    }

    /** false: activities are not tracked as pages; pages are reported by onPageStart/onPageEnd. */
    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName() + (activityDurationTrack ? " (page)" : ""));
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName() + (activityDurationTrack ? " (page)" : ""));
    }

    public static void onPageStart(String page) {
        record("page_start " + page);
    }

    public static void onPageEnd(String page) {
        record("page_end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        record("event " + eventId + " " + values);
    }

    /** The parameters are read live from the system properties, so there is nothing to fetch. */
    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return System.getProperty("umeng.online." + key);
    }
}
