package com.veldezo.seetao;

import android.content.Context;

import com.veldezo.seetao.client.SeetaoClient;
import com.veldezo.seetao.network.NetworkMonitor;

/**
 * Entry of the SDK: init keeps the application context, the app id and secret, starts watching
 * the network and logs the client in; the share listener lets the app share web pages itself.
 */
public final class SeetaoSDK {

	/**
	 * Shares a page with the app's own share UI.
	 */
	public interface OnShareListener {
		void onShare(Context context, String title, String desc, String url, String icon);
	}

	private static final SeetaoSDK instance = new SeetaoSDK();

	private Context context;
	private String appId;
	private String secret;
	private OnShareListener shareListener;

	public static SeetaoSDK getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String secret) {
		// Set first: the preference helpers and the network monitor read it.
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.secret = secret;
		NetworkMonitor.getInstance().startMonitoring();
		SeetaoClient.Holder.instance.login();
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}

	public String getSecret() {
		return secret;
	}

	public void setShareListener(OnShareListener listener) {
		this.shareListener = listener;
	}

	public OnShareListener getShareListener() {
		return shareListener;
	}
}
