/*
 * Base for the two senders: execute is the per-transport call, and the static helpers build the
 * query parts that both share. buildParams gathers the common parameters, getAyid reads the stored
 * login id, and toQueryString joins a map into key=value pairs. ResponseCallback is what
 * RequestManager calls with the parsed result.
 */
package com.veldezo.seetao.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.model.Response;
import com.veldezo.seetao.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public abstract class RequestSender {

	public static interface ResponseCallback {		
		public void onSuccess(Response response);
		
		public void onFailure(Response response);
	}
	
	public abstract HttpResponse execute(ResourceUtil spec);
	
	
	/**
	 * Fills aid, cid, did, pf, osv, t, v and ayid, plus m when method is not empty. Returns null
	 * if any lookup throws, and toQueryString turns that null into an empty string.
	 */
	public static final Map<String, String> buildParams(String method, long currentTime) {
		
		Map<String, String> requestParamMap = null;
		
		try {
			requestParamMap = new HashMap<String, String>();
			
			Context context = SeetaoSDK.getInstance().getContext();
			
			requestParamMap.put("aid", SeetaoSDK.getInstance().getAppId());
			requestParamMap.put("cid", ResourceUtil.getChannelId(context));
			requestParamMap.put("did", ResourceUtil.getOrCreateDeviceId(context));
			requestParamMap.put("pf", "Android");
			
			// Android os version
			requestParamMap.put("osv", String.valueOf(Build.VERSION.RELEASE));
			requestParamMap.put("t", String.valueOf(currentTime));
			
			if (!TextUtils.isEmpty(method)) {				
				requestParamMap.put("m", method);
			}
			
			requestParamMap.put("v", ResourceUtil.getAppVersion(context));
			
			// "Client.login" is sent with ayid 0, every other method with the stored ayid
			String value = "Client.login".equals(method) ? "0" : getAyid();
			requestParamMap.put("ayid", value);
						
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
			requestParamMap = null;
		}
		
		return requestParamMap;
	}

	/**
	 * Returns "" when no ClientLogin JSON is stored or it has no ayid; parse errors are only
	 * logged.
	 */
	private static final String getAyid() {
		String ayid = "";
		
		try {
			String data = ResourceUtil.getPref("ClientLogin", "");
			if (!TextUtils.isEmpty(data)) {
				ayid = new JSONObject(data).getString("ayid");
			}
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
		
		return ayid;
	}
	
	/**
	 * The extras become the POST body or the tail of a GET query.
	 */
	public static String encodeRequestParams(ResourceUtil spec) {
		Map<String, String> params = spec.getExtras();
		String data = toQueryString(params);
		return data;
	}
	
	/**
	 * Keys and values are appended without escaping, in the map's iteration order. For example,
	 * {a=1, b=2} first builds "a=1&b=2&", and the trailing "&" is removed to leave "a=1&b=2". A
	 * null or empty map gives "".
	 */
	public static final String toQueryString(Map<String, String> source) {
		if (null == source || source.size() == 0) return "";
		
		Set<String> keys = source.keySet();
		StringBuffer sb = new StringBuffer();
		for (String key : keys) {
			sb.append(key);
			sb.append("=");
			sb.append(source.get(key));
			sb.append("&");
		}
		
        if (sb.length() > 0) {
        	sb.deleteCharAt(sb.length() - 1);
        }
        
        return sb.toString();
	}
	
}
