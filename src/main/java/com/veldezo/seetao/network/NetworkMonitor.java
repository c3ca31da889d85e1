/*
 * Tracks whether the phone can reach the network (none, wifi or mobile) and runs the SDK client's
 * login again when a connection comes back and the stored login is missing or past half its
 * timeout. startMonitoring must be called first: it takes the context from the SDK, reads the
 * current type and registers a connectivity receiver, and updateNetworkType needs that context.
 * The receiver compares the type before and after each CONNECTIVITY_ACTION broadcast and acts only
 * on a change into wifi or mobile. Login data comes from the "ClientLogin" preference as JSON, and
 * any timed login task the client holds is cancelled through TaskScheduler before the new login.
 */
package com.veldezo.seetao.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.client.SeetaoClient;
import com.veldezo.seetao.util.ResourceUtil;
import com.veldezo.seetao.util.TaskScheduler;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * This class is mainly to monitor the network status of the phone.  
 */
public class NetworkMonitor {

	private static NetworkMonitor instance;
	
	// NETWORK_TYPE_CANT_REACH, wifi or mobile NetworkInfo can not to used
	private static final int NETWORK_TYPE_CANT_REACH = 0;
	
	// NETWORK_TYPE_WIFI, you can get NetworkInfo by type named ConnectivityManager.TYPE_WIFI
	private static final int NETWORK_TYPE_WIFI = 1;

	// NETWORK_TYPE_MOBILE, you can get NetworkInfo by type named ConnectivityManager.TYPE_MOBILE
	private static final int NETWORK_TYPE_MOBILE = 2;
	
	private Context context;
	
	/**
	 * Unreachable until startMonitoring reads the real state; after that the receiver keeps it
	 * current and compares each new value with the old one.
	 */
	private int networkType = NETWORK_TYPE_CANT_REACH;
	
	public static final NetworkMonitor getInstance() {
		if (null == instance) {
			synchronized (NetworkMonitor.class) {
				if (null == instance) {
					instance = new NetworkMonitor();
				}
			}
		}
		return instance;
	}
	
	public final void startMonitoring() {
		context = SeetaoSDK.getInstance().getContext();
		
		// Throws here, before updateNetworkType would use a null context.
		if (context == null) {
			throw new NullPointerException("context is null when monitor network !");
		}
		
		updateNetworkType();
		
    	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	ConnectivityReceiver receiver = new ConnectivityReceiver();
    	context.registerReceiver(receiver, filter);
	}
	
	final class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// Keeps the old type so that only a real change, such as mobile to wifi or none to
				// mobile, can start a login; a repeated broadcast with the same type does nothing.
				int tempNetworkType = networkType;
				updateNetworkType();
				
				if (tempNetworkType != networkType) {
					if (networkType == NETWORK_TYPE_MOBILE || networkType == NETWORK_TYPE_WIFI) {
						try {
							String data = ResourceUtil.getPref("ClientLogin", "");
							// With no stored login, the client logs in at once and no times are
							// checked.
							if (TextUtils.isEmpty(data)) {
								Log.d("SeetaoSDK", "user info is empty and verify again !");
								SeetaoClient.Holder.instance.login();
							} else {
								JSONObject jsonObject = new JSONObject(data);	
								// Compares half the stored timeout with the seconds since the
								// login time, which is stored in ms. With a timeout of 7200 and a
								// login 4000 s ago, 4000 > 3600, so the client logs in again; at
								// 3000 s nothing happens.
								long timeout = jsonObject.getLong("timeout") / 2;
								long authenticateTime = jsonObject.getLong("SEETAO_CLIENT_LOGIN_TIME") / 1000;
								long duration = System.currentTimeMillis() / 1000 - authenticateTime;
								if (duration > timeout) {
									Log.d("SeetaoSDK", "token will be timeout and verify again !");
									// A timed login may already be queued. It is cancelled only
									// while the scheduler still tracks it, so that it does not run
									// on top of the login below.
									TimerTask task = SeetaoClient.Holder.instance.getTimerTask();
									if (task != null) {
										if (TaskScheduler.getInstance().contains(task)) {
											TaskScheduler.getInstance().cancel(task);
										}
									}
									SeetaoClient.Holder.instance.login();
								}
							}	
						} catch (Exception e) {
							// Bad JSON, a missing key or a failing login is only logged;
							// networkType is already updated, so the next change is still seen.
							Log.e("SeetaoSDK", e.getMessage());
						}
					}
				}
			}
		}
		
	}
	
	
	private void updateNetworkType() {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectManager.getActiveNetworkInfo();
		// No active network, or one that is not available yet, counts as unreachable.
		if (net == null || !net.isAvailable()) {
			networkType = NETWORK_TYPE_CANT_REACH;
		} else {
			int type = net.getType();
			if (ConnectivityManager.TYPE_WIFI == type) {
				networkType = NETWORK_TYPE_WIFI;
			} else if (type == ConnectivityManager.TYPE_MOBILE
					|| type == ConnectivityManager.TYPE_MOBILE_DUN
					|| type == ConnectivityManager.TYPE_MOBILE_HIPRI
					|| type == ConnectivityManager.TYPE_MOBILE_MMS
					|| type == ConnectivityManager.TYPE_MOBILE_SUPL
					|| type == ConnectivityManager.TYPE_WIMAX) {
				networkType = NETWORK_TYPE_MOBILE;
			} else {
				// Another connected type, such as ethernet, reaches the server as mobile does.
				networkType = NETWORK_TYPE_MOBILE;
			}
		}
	}
	
}
