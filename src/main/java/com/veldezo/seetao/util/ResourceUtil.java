/*
 * Static helpers the SDK shares: resource ids looked up by name, reads and scheduled writes of its
 * preferences file, manifest meta-data, the app version, MD5 and SHA-1 hex digests, and creation
 * of device and app ids that are kept in preferences once made. The instance fields form a plain
 * holder for a request's app id, device id, channel, timestamp, method, URL, HTTP method and
 * extras, with no logic beyond getters and setters.
 */
package com.veldezo.seetao.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

public class ResourceUtil {
	/**
	 * In-memory copy of a newly created app id, so calls made before the scheduled preference
	 * write lands return the same id.
	 */
	private static String sCreatedAppId;

	private Map<String, String> extras;

	private String appId;
	private String deviceId;
	private String channel;
	private long timestamp;
	private String method;
	private String url;
	private String httpMethod;

	/**
	 * 按类型和名称查找资源id
	 */
	public static Integer getResourceId(Context context, String type,
			String name) {
		Resources resource = context.getResources();
		try {
			// getIdentifier returns 0 when no resource matches, and the catch also returns 0, so
			// callers see 0 for any miss.
			return resource.getIdentifier(name, type, context.getPackageName());
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
			return 0;
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return this.appId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * API method name, sent as query param m (e.g. "Client.login").
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Base URL of the request; the query is appended to it directly, so it ends in "?".
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * "GET" or "POST".
	 */
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * The app's channel, from the manifest meta-data.
	 */
	public static String getChannelId(Context context) {
		return getMetaData(context, "UMENG_CHANNEL");
	}

	/**
	 * Version of this SDK, as its user agent "seetao/1.0" names it.
	 */
	public static String getSdkVersion(Context context) {
		return "1.0";
	}

	/**
	 * 异步写偏好文件
	 */
	public static void saveAsync(String key, String value) {
		// The write runs later on the scheduler, so a getPref made just after may still read the
		// old value.
		TaskScheduler.getInstance().execute(new PrefsWriter(key, value));
	}

	/**
	 * 同步读偏好文件
	 */
	public static String getPref(String key, String defaultValue) {
		// Reads synchronously from the same file that saveAsync writes, and needs the SDK context
		// to be set.
		return SeetaoSDK.getInstance().getContext()
				.getSharedPreferences("SeetaoSDK", Context.MODE_APPEND)
				.getString(key, defaultValue);

	}

	/**
	 * 获取AndroidManifest中的Application节点中的meta-data
	 */
	public static String getMetaData(Context ctx, String name) {
		String value = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			if (pm != null) {
				ApplicationInfo apInfo = pm.getApplicationInfo(
						ctx.getPackageName(), PackageManager.GET_META_DATA);
				if (apInfo != null && apInfo.metaData != null) {
					// A missing key gives the text "null" from String.valueOf. Real null comes
					// back only when the package manager or meta-data is absent or the package is
					// not found.
					value = String.valueOf(apInfo.metaData.get(name));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
		return value;
	}

	private static String md5(String string, String charset) {
		try {
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			// Any failure, such as an unknown charset, is caught below and gives null.
			byte[] strTemp = string.getBytes(charset);
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte widens with its sign, so the mask keeps just the high four bits; each
				// byte becomes two lowercase hex digits, 32 in all.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			String s = new String(str);
			return s;
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
		return null;
	}

	public static String sha1(String string) {
		try {
			MessageDigest dg = MessageDigest.getInstance("SHA-1");
			// Bytes use the platform default charset, unlike md5, which takes a charset.
			dg.update(string.getBytes());
			byte[] digest = dg.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF reads the byte as 0 to 255. A value such as 0x0a gives "a", so
				// a 0 is put in front to keep two digits.
				String shaHex = Integer.toHexString(digest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
		return "";
	}

	/**
	 * 获取version名称
	 */
	public static String getAppVersion(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SeetaoSDK", String.valueOf(e));
		}
		// Returns an empty string when the package lookup failed.
		if (packageInfo == null) {
			return "";
		} else {
			return packageInfo.versionName;
		}
	}

	/**
	 * 获取或产生设备id
	 */
	public static final String getOrCreateDeviceId(Context context) {
		String id = ResourceUtil.getPref("SEETAO_APP_DEVICEID", "");

		// Lookup order: the preference, then the system settings copy, then a hash of telephony
		// and Android identifiers.
		if (TextUtils.isEmpty(id)) {
			id = android.provider.Settings.System.getString(
					context.getContentResolver(), "SEETAO_APP_DEVICEID");

			if (!TextUtils.isEmpty(id)) {
				// A system copy found here is written back to the preference, so the next call
				// stops at the first step.
				ResourceUtil.saveAsync("SEETAO_APP_DEVICEID", id);

			} else {
				id = ResourceUtil.md5(
						getImei(context) + getImsi(context)
								+ getAndroidId(context), "UTF-8");

				// md5 returns null only on failure, and a random UUID then takes its place.
				if (TextUtils.isEmpty(id)) {
					id = UUID.randomUUID().toString();
				}

				// Stored in both places where permitted, so later calls hit the preference and the
				// system copy can restore it.
				try {
					android.provider.Settings.System.putString(
							context.getContentResolver(), "SEETAO_APP_DEVICEID", id);
				} catch (Exception e) {
					Log.e("SeetaoSDK", String.valueOf(e));
				}
				ResourceUtil.saveAsync("SEETAO_APP_DEVICEID", id);
			}
		}
		return id;
	}

	/**
	 * 获取或产生应用ID
	 */
	public static synchronized String getOrCreateAppId(Context context) {
		// The method is synchronized so that concurrent first calls create one id, not several.
		String id = ResourceUtil.getPref("SEETAO_APP_APPID", "");

		if (TextUtils.isEmpty(id)) {
			id = sCreatedAppId;
		}

		if (TextUtils.isEmpty(id)) {
			// A random UUID is mixed in, so each creation gives a new id even on the same device;
			// only the stored copy keeps it stable.
			id = ResourceUtil.md5(
					getImei(context) + getImsi(context) + getAndroidId(context)
							+ UUID.randomUUID(), "UTF-8");

			sCreatedAppId = id;
			ResourceUtil.saveAsync("SEETAO_APP_APPID", id);
		}
		return id;
	}

	private static String getAndroidId(Context context) {
		String androidId = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// This may be null, and it then enters the hash input as the text "null".
		return androidId;
	}

	private static String getImei(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			return "";
		} else {
			String imei;
			try {
				// A denied permission raises SecurityException. That, a missing service or an
				// empty value all give "", so this method never puts null into the hash input.
				imei = telMgr.getDeviceId();
			} catch (SecurityException e) {
				imei = null;
			}
			return (TextUtils.isEmpty(imei)) ? "" : imei;
		}
	}

	private static String getImsi(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			return "";
		} else {
			String imsi;
			try {
				imsi = telMgr.getSubscriberId();
			} catch (SecurityException e) {
				imsi = null;
			}
			// Same empty-string fallbacks as getImei.
			return TextUtils.isEmpty(imsi) ? "" : imsi;
		}
	}
}
