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
	public final void register(Context paramContext, WebViewJavascriptBridge paramWebViewJavaScriptBridge) {
		super.register(paramContext, paramWebViewJavaScriptBridge);
		ClientLoginHandler paramClientLoginHandler = new ClientLoginHandler();
		paramClientLoginHandler.name = "Login";
		paramClientLoginHandler.namespace = namespace;
		paramWebViewJavaScriptBridge.registerHandler(paramClientLoginHandler.fullName(), paramClientLoginHandler);
	}

	static final class ClientLoginHandler extends WebViewJavascriptBridge.BridgeHandler {
		@Override
		public final void handle(Object paramObject, WebViewJavascriptBridge.BridgeCallback paramBridgeCallback) {
			try {
				JSONObject localJSONObject = new JSONObject();
				if ("SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", ""))) {
					localJSONObject.put("errcode", "0");
					localJSONObject.put("errmsg", "success");
				} else {
					localJSONObject.put("errcode", "3");
					localJSONObject.put("errmsg", "failure: app not implement login interface");
				}
				paramBridgeCallback.respond(localJSONObject);
			} catch (Exception e) {
				Log.e("SeetaoSDK", e.getMessage());
			}
		}
	}
}
