/*
 * Registers "Client.Login", which answers with errcode "0" and "success" when the stored login
 * status pref equals "SUCCESS", and "3" otherwise. The codes are stored as strings.
 */
package com.veldezo.seetao.web.bridge;

import android.content.Context;
import android.util.Log;

import com.veldezo.seetao.util.ResourceUtil;

import org.json.JSONObject;

public final class ClientModule extends BridgeModule {
	public ClientModule() {
		namespace = "Client";
	}

	@Override
	public final void register(Context ctx, WebViewJavascriptBridge bridge) {
		super.register(ctx, bridge);
		ClientLoginHandler handler = new ClientLoginHandler();
		handler.name = "Login";
		handler.namespace = namespace;
		bridge.registerHandler(handler.fullName(), handler);
	}

	static final class ClientLoginHandler extends WebViewJavascriptBridge.BridgeHandler {
		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
			try {
				JSONObject response = new JSONObject();
				// Uses the same pref key and literal as the other modules, and a missing pref
				// reads as "" and takes the else branch.
				if ("SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", ""))) {
					response.put("errcode", "0");
					response.put("errmsg", "success");
				} else {
					response.put("errcode", "3");
					response.put("errmsg", "failure: app not implement login interface");
				}
				// The reply carries only errcode and errmsg, with no "data" key.
				callback.respond(response);
			} catch (Exception e) {
				// Failures are only logged, so the page gets no reply.
				Log.e("SeetaoSDK", e.getMessage());
			}
		}
	}
}
