package com.veldezo.seetao.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.veldezo.seetao.util.ResourceUtil;

import org.json.JSONObject;

final class NavigationModule extends BridgeModule {
	private Activity activity;

	NavigationModule(Activity act) {
		activity = act;
		namespace = "Navigation";
	}

	@Override
	public final void register(Context paramContext, WebViewJavascriptBridge paramWebViewJavaScriptBridge) {
		super.register(paramContext, paramWebViewJavaScriptBridge);
		CloseHandler paramCloseHandler = new CloseHandler(activity);
		paramCloseHandler.namespace = namespace;
		paramCloseHandler.name = "Close";
		paramWebViewJavaScriptBridge.registerHandler(paramCloseHandler.fullName(), paramCloseHandler);
	}

	static final class CloseHandler extends WebViewJavascriptBridge.BridgeHandler {
		private Activity activity;

		CloseHandler(Activity activity) {
			this.activity = activity;
		}

		@Override
		public final void handle(Object paramObject, WebViewJavascriptBridge.BridgeCallback paramBridgeCallback) {
			if (activity == null)
				return;
			activity.onBackPressed();
			try {
				JSONObject localJSONObject = new JSONObject();
				if (!"SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", ""))) {
					localJSONObject.put("errcode", 1);
					localJSONObject.put("errmsg", "failure not authorized");
				} else {
					localJSONObject.put("errcode", 0);
					localJSONObject.put("errmsg", "success");
				}
				paramBridgeCallback.respond(localJSONObject);
			} catch (Exception e) {
				Log.e("SeetaoSDK", e.getMessage());
			}
		}
	}
}
