/*
 * Answers the page's "App.Info" call with SDK, app and device details and a fixed table of bridge
 * domains, but only when the stored login status pref is exactly "SUCCESS". Otherwise it sends
 * errcode 1. The handler is keyed by namespace plus name in the bridge's handler map, which is
 * where MessageTask finds it by the message's handlerName.
 */
package com.veldezo.seetao.web.bridge;

import android.content.Context;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.util.ResourceUtil;

import org.json.JSONObject;

/**
 * The constructor sets the namespace because register copies it into the handler before computing
 * the map key.
 */
public final class AppModule extends BridgeModule {
	public AppModule() {
		namespace = "App";
	}

	@Override
	public final void register(Context ctx, WebViewJavascriptBridge bridge) {
		super.register(ctx, bridge);
		// The key becomes "App" + "." + "Info" = "App.Info", and the page must send exactly that
		// handlerName to reach this handler.
		AppInfoHandler handler = new AppInfoHandler();
		handler.name = "Info";
		handler.namespace = namespace;
		bridge.registerHandler(handler.fullName(), handler);
	}

	static final class AppInfoHandler extends WebViewJavascriptBridge.BridgeHandler {
		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
			// MessageTask passes null when the message had no callbackId or an empty one, and then
			// nothing is built because there is nowhere to send it.
			if (callback == null)
				return;
			try {
				JSONObject response = new JSONObject();
				// A missing pref reads as "", which fails the equality test. The refusal puts the
				// string "{}" under "data", not a JSON object.
				if (!"SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", ""))) {
					response.put("errcode", 1);
					response.put("errmsg", "failure not authorized");
					response.put("data", "{}");
					callback.respond(response);
					return;
				}
				JSONObject data = new JSONObject();
				// These values come from the SeetaoSDK singleton's context, not from the context
				// stored by BridgeModule.register.
				data.put("sdkVersion", ResourceUtil.getSdkVersion(SeetaoSDK.getInstance().getContext()));
				data.put("appId", SeetaoSDK.getInstance().getAppId());
				data.put("appSecret", SeetaoSDK.getInstance().getSecret());
				data.put("pf", "android");
				data.put("cid", ResourceUtil.getChannelId(SeetaoSDK.getInstance().getContext()));
				data.put("did", ResourceUtil.getOrCreateDeviceId(SeetaoSDK.getInstance().getContext()));
				// The table is written out here and not read from the bridge's handler map, so
				// registering a new handler elsewhere does not change it. One empty object is
				// shared by every entry.
				JSONObject emptyObject = new JSONObject();
				JSONObject appDomain = new JSONObject();
				appDomain.put("Info", emptyObject);
				JSONObject userDomain = new JSONObject();
				userDomain.put("Get", emptyObject);
				userDomain.put("Login", emptyObject);
				JSONObject navigationDomain = new JSONObject();
				navigationDomain.put("Close", emptyObject);
				JSONObject socialDomain = new JSONObject();
				socialDomain.put("Share", emptyObject);
				JSONObject domains = new JSONObject();
				domains.put("App", appDomain);
				domains.put("User", userDomain);
				domains.put("Navigation", navigationDomain);
				domains.put("Social", socialDomain);
				data.put("domains", domains);
				response.put("errcode", 0);
				response.put("errmsg", "success");
				response.put("data", data);
				callback.respond(response);
			} catch (Exception e) {
				// Any JSON or SDK lookup failure is only logged, and the page then gets no reply.
				Log.e("SeetaoSDK", e.getMessage());
			}
		}
	}
}
