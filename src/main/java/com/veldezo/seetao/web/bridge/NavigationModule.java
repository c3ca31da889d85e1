/*
 * Registers "Navigation.Close", which triggers the held Activity's back action and then replies
 * errcode 0 or 1 depending on the stored login status pref.
 */
package com.veldezo.seetao.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.veldezo.seetao.util.ResourceUtil;

import org.json.JSONObject;

final class NavigationModule extends BridgeModule {
	/**
	 * Kept from construction and handed to the handler in register.
	 */
	private Activity activity;

	NavigationModule(Activity act) {
		activity = act;
		namespace = "Navigation";
	}

	@Override
	public final void register(Context ctx, WebViewJavascriptBridge bridge) {
		super.register(ctx, bridge);
		CloseHandler handler = new CloseHandler(activity);
		handler.namespace = namespace;
		handler.name = "Close";
		bridge.registerHandler(handler.fullName(), handler);
	}

	static final class CloseHandler extends WebViewJavascriptBridge.BridgeHandler {
		private Activity activity;

		CloseHandler(Activity activity) {
			this.activity = activity;
		}

		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
			// With no Activity the call ends here, before any back action or reply.
			if (activity == null)
				return;
			// The back action runs before the login check and whatever its result, so the status
			// only changes the reply.
			activity.onBackPressed();
			try {
				JSONObject response = new JSONObject();
				if (!"SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", ""))) {
					response.put("errcode", 1);
					response.put("errmsg", "failure not authorized");
				} else {
					response.put("errcode", 0);
					response.put("errmsg", "success");
				}
				callback.respond(response);
			} catch (Exception e) {
				// Errors are only logged, and the page then gets no reply.
				Log.e("SeetaoSDK", e.getMessage());
			}
		}
	}
}
