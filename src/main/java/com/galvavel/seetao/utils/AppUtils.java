/*
 * Static helpers for the whole app: restarting the process, reading build metadata and remote
 * config to decide on updates, formatting prices, discounts and counts for display, and producing
 * persistent identifiers. The channel, push token and unique ID are kept in shared preferences, so
 * later calls reuse the stored value. The update checks compare the installed version name from
 * getVersionName against values fetched through MobclickAgent config params. shouldForceUpdate
 * splits both versions into three numeric parts through parseVersion. formatDiscount builds on
 * computeDiscount, and formatPriceRange builds on formatPrice.
 */
package com.galvavel.seetao.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.StringTokenizer;
import java.util.UUID;

public class AppUtils {
    private static final String PREFS_NAME = "UrlBuilder";
    private static final String UNIQUE_ID_KEY = "UniqueId";
    private static final String PUSH_TOKEN_KEY = "KeyPushToken";
    private static final String CHANNEL_KEY = "KeyChannel";
    private static final String FORCE_UPDATE_VERSION_MAX_KEY = "force_update_version_max";

    private static final String EMERGENCY_UPDATE_VERSION_KEY = "emergency_update_version";

    public static final String BASE_URL = "http://app.example";

    public static int INVALID_DISCOUNT = -1;

    public static void restartApp(Context context) {
        // 利用AlarmManager实现重启
        Intent restartIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any restart intent still pending, so a
        // repeated call replaces the scheduled launch rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before System.exit below, because nothing in this process runs
        // afterwards; one second later the system launches MainActivity in a fresh process.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

        // 退出整个应用
        System.exit(0);
    }

    /**
     * Returns the distribution channel. On first use it reads the UMENG_CHANNEL manifest meta-data
     * and caches it in the default shared preferences. If neither source has a value it returns
     * null and stores nothing, so the next call tries the meta-data again.
     */
    public static String getChannel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String channelKey = prefs.getString(AppUtils.CHANNEL_KEY, null);
        if (channelKey == null) {
            channelKey = getMetaData(context, "UMENG_CHANNEL");
            if (channelKey != null) {
                prefs.edit().putString(AppUtils.CHANNEL_KEY, channelKey).commit();
            }
        }
        return channelKey;
    }

    /**
     * Looks up a string in the application's manifest meta-data bundle; returns null when the
     * package lookup fails or the bundle or key is missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    return appInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean shouldEmergencyUpdate(Context context) {
        // Version that must be updated at once.
        String emergencyVersion = MobclickAgent.getConfigParams(context, EMERGENCY_UPDATE_VERSION_KEY);
        Log.d("tag", "shouldEmergencyUpdate1 version: " + emergencyVersion);
        if (emergencyVersion != null) {
            String currentVersion = AppUtils.getVersionName(context);
            if (currentVersion != null) {
                Log.d("tag", "shouldEmergencyUpdate " + currentVersion + " version: " + emergencyVersion);
                // An exact string match with no trimming, so only the one version named by the
                // remote parameter is told to update: "1.2.0" matches "1.2.0" but not "1.2.1".
                return currentVersion.equals(emergencyVersion);
            }
        }
        return false;
    }

    /**
     * Returns true when the installed version is at or below the remote maximum. With max "1.3.0"
     * and current "1.2.5", the parts first differ at index 1, where 2 < 3, so it returns true. A
     * current "1.4" parses to 1,4,0 and returns false at index 1. "1.2" and "1.2.0" differ as
     * strings but match part by part, so the loop finishes and the result is false.
     */
    public static boolean shouldForceUpdate(Context context) {
        // Max version for force update.
        String maxVersionForForceUpdate = MobclickAgent.getConfigParams(context, FORCE_UPDATE_VERSION_MAX_KEY);
        if (maxVersionForForceUpdate != null) {
            String currentVersion = AppUtils.getVersionName(context);
            if (currentVersion != null) {
                // Remove spaces
                maxVersionForForceUpdate = maxVersionForForceUpdate.trim();
                currentVersion = currentVersion.trim();

                // Current version is equal to the max version for force update.
                if (maxVersionForForceUpdate.equals(currentVersion)) {
                    return true;
                }

                try {
                    final int SUB_VERSION_COUNT = 3;
                    // A non-numeric part such as "1.2b" throws NumberFormatException here, and the
                    // catch below turns that into false.
                    int[] maxVersions = parseVersion(maxVersionForForceUpdate);
                    int[] currentVersions = parseVersion(currentVersion);
                    for (int i = 0; i < SUB_VERSION_COUNT; i++) {
                        // Compare from the major sub version: a smaller one forces update, a greater one does not.
                        if (currentVersions[i] < maxVersions[i]) {
                            return true;
                        }
                        if (currentVersions[i] > maxVersions[i]) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // Catch all RuntimeException.
                    // Return false when something is wrong.
                }
            }
        }
        // A sign of no need to force update.
        return false;
    }

    private static int[] parseVersion(String version) {
        StringTokenizer tokenizer = new StringTokenizer(version);
        final String DIVIDER = ".";
        final int TOTAL_NUMBER = 3;
        int[] intVersion = new int[TOTAL_NUMBER];
        int index = 0;
        // Parse at most 3 sub versions; missing ones stay 0.
        while (tokenizer.hasMoreElements()) {
            intVersion[index] = Integer.parseInt(tokenizer.nextToken(DIVIDER));
            index++;
            if (index == TOTAL_NUMBER) {
                break;
            }
        }
        return intVersion;
    }

    public static String formatPrice(float price) {
        String template = "%1$.2f";
        // Whole amounts drop the decimals: 12.0 prints "12" and 12.5 prints "12.50". A fractional
        // part under 0.001 also counts as whole.
        if (price - Math.floor(price) < 0.001f) {
            template = "%1$.0f";
        }
        return String.format(template, price);
    }

    /**
     * Converts the screen height to dp, divides by itemHeight and scales by height. For example,
     * 1920 px at density 3 is 640 dp; with itemHeight 80 and height 1 the result is 8, and the
     * cast drops any fraction.
     */
    public static int getItemCountByHeight(Context context, int height, int itemHeight){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float dp = dm.heightPixels / dm.density;
        return (int)(dp / itemHeight * height);
    }

    public static String formatPriceRange(float price1, float price2) {
        // Equal bounds collapse to a single price: 9.9 and 9.9 give "￥9.90", while 5 and 9.9 give
        // "￥5~￥9.90".
        if (price1 == price2) {
            return String.format("￥%1$s", formatPrice(price1));
        }
        return String.format("￥%1$s~￥%2$s", formatPrice(price1), formatPrice(price2));
    }

    // 9998 -> 9998
    // 10000+ -> x万
    public static String formatCount(int count) {
        if (count > 9999) {
            // Integer division truncates, so 12345 shows as "1万" and 99999 as "9万".
            return String.format("%1$s万", count / 10000);
        }
        return Integer.toString(count);
    }

    // 返回-1表示此商品没有忽略折扣
    public static float computeDiscount(float originalPrice, float currentPrice) {
        // Expresses the price ratio in tenths. Original 100 and current 85 give 0.85, which floors
        // to 85 and yields 8.5; current 80 gives 80, a whole tenth, so it yields 8. Flooring means
        // 0.859 also yields 8.5. A ratio of 1 or more, or a negative ratio, returns
        // INVALID_DISCOUNT.
        float discount = 1.0f * currentPrice / originalPrice;
        if (discount >= 1.0) return INVALID_DISCOUNT;
        if (discount < 0) return INVALID_DISCOUNT;
        int d = (int)Math.floor(discount * 100);
        float ret;
        if ((d % 10) == 0) {
            ret = d / 10;
        } else {
            ret = d / 10.0f;
        }
        return ret;
    }

    // null表示此商品没有忽略折扣
    public static String formatDiscount(Context context, float originalPrice, float currentPrice) {
        float fDiscount = computeDiscount(originalPrice, currentPrice);
        // Any accepted ratio yields 0 or more, so -1 can only come from a rejected ratio.
        if (fDiscount == INVALID_DISCOUNT) {
            return null;
        }
        String discount = String.format(context.getString(R.string.discount_format),fDiscount);
        return  discount;
    }

    public static final String getVersionName(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to an empty string when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    public static final String getBaseUrl() {
        return BASE_URL;
    }

    public static final String getPushToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PUSH_TOKEN_KEY, "0");
    }

    public static final void setPushToken(Context context, String pushToken) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PUSH_TOKEN_KEY, pushToken).commit();
    }

    /**
     * Computes a device identifier once and then caches it under UniqueId. The telephony device ID
     * is tried first. Failing that, the result is "null_" plus the Wi-Fi MAC without colons, e.g.
     * "null_aabbccddeeff". Failing that, it is "null_null_" plus ANDROID_ID, or a random UUID when
     * ANDROID_ID is null or equals the fixed value checked below.
     */
    public static final String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uniqueID = prefs.getString(UNIQUE_ID_KEY, null);
        if (!TextUtils.isEmpty(uniqueID)) {
            return uniqueID;
        }
        uniqueID = "";
        // Try to get unique ID by device ID.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
            tmDevice = null;
        }
        if(!TextUtils.isEmpty(tmDevice)){
            uniqueID = uniqueID + tmDevice;
        } else {
            // Try to get unique ID by getting MAC address.
            uniqueID = uniqueID + "null_";
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                //Convert the MAC address to unique ID for service if MAC address is a good ID.
                uniqueID = uniqueID + macAddress.replace(":", "");
            } else {
                //Get ANDROID_ID as unique ID if MAC address is not available.
                uniqueID = uniqueID + "null_";
                String uniqueAndroidID = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (uniqueAndroidID == null || "9774d56d682e549c".equals(uniqueAndroidID.toLowerCase())) {
                    uniqueID = uniqueID + UUID.randomUUID();
                } else {
                    uniqueID = uniqueID + uniqueAndroidID;
                }
            }
        }
        // Storing the result matters most for the random-UUID branch, which would otherwise give a
        // different ID on every call.
        prefs.edit().putString(UNIQUE_ID_KEY, uniqueID).commit();
        return uniqueID;
    }
}
