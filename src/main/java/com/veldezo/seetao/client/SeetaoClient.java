package com.veldezo.seetao.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.model.Response;
import com.veldezo.seetao.network.RequestManager;
import com.veldezo.seetao.network.RequestSender;
import com.veldezo.seetao.util.ResourceUtil;
import com.veldezo.seetao.util.TaskScheduler;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Logs the SDK in (method Client.login) and keeps the session. The reply is one JSON object with
 * the session (ayid, token, timeout in seconds, domain) and the client config (shake_url,
 * history_url, security_domain); it is stored as ClientLogin (with the time of the login added)
 * and as ClientConfig, and SEETAO_SDK_LOGIN_STATUS becomes SUCCESS. Halfway through the token's
 * timeout it logs in again.
 */
public final class SeetaoClient {

	public static final class Holder {
		public static final SeetaoClient instance = new SeetaoClient();
	}

	/**
	 * The API host the sender names in its Host header; the setting seetao.sdk.baseUrl replaces
	 * it.
	 */
	private static final String DEFAULT_BASE_URL = "https://api.vendor.example/";

	private TimerTask timerTask;

	private SeetaoClient() {
	}

	public TimerTask getTimerTask() {
		return timerTask;
	}

	public void login() {
		login(null);
	}

	public void login(final RequestSender.ResponseCallback callback) {
		ResourceUtil spec = new ResourceUtil();
		spec.setMethod("Client.login");
		spec.setUrl(System.getProperty("seetao.sdk.baseUrl", DEFAULT_BASE_URL) + "api?");
		spec.setHttpMethod("GET");
		spec.setExtras(new HashMap<String, String>());
		spec.setTimestamp(System.currentTimeMillis() / 1000L);

		RequestManager.getInstance().send(new RequestSender.ResponseCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					JSONObject login = new JSONObject(response.getData().get("responseString"));
					login.put("SEETAO_CLIENT_LOGIN_TIME", System.currentTimeMillis());
					// Written at once, because the callers read the config right after.
					SharedPreferences.Editor editor = SeetaoSDK.getInstance().getContext()
							.getSharedPreferences("SeetaoSDK", Context.MODE_APPEND).edit();
					editor.putString("ClientLogin", login.toString());
					editor.putString("ClientConfig", login.toString());
					editor.putString("SEETAO_SDK_LOGIN_STATUS", "SUCCESS");
					editor.commit();
					scheduleLogin(login.getLong("timeout"));
				} catch (Exception e) {
					Log.e("SeetaoSDK", "login reply: " + e);
					if (callback != null) {
						callback.onFailure(response);
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(Response response) {
				if (callback != null) {
					callback.onFailure(response);
				}
			}
		}, spec);
	}

	private void scheduleLogin(long timeoutSeconds) {
		if (timerTask != null) {
			TaskScheduler.getInstance().cancel(timerTask);
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				login();
			}
		};
		TaskScheduler.getInstance().schedule(timerTask, timeoutSeconds * 1000L / 2);
	}
}
