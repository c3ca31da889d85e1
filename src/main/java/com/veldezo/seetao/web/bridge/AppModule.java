package com.veldezo.seetao.web.bridge;

import android.content.Context;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.util.ResourceUtil;

import org.json.JSONObject;

public final class AppModule extends BridgeModule {
	public AppModule() {
		namespace = "App";
	}

	@Override
	public final void register(Context paramContext, WebViewJavascriptBridge paramWebViewJavaScriptBridge) {
		super.register(paramContext, paramWebViewJavaScriptBridge);
		AppInfoHandler paramAppInfoHandler = new AppInfoHandler();
		paramAppInfoHandler.name = "Info";
		paramAppInfoHandler.namespace = namespace;
		paramWebViewJavaScriptBridge.registerHandler(paramAppInfoHandler.fullName(), paramAppInfoHandler);
	}

	static final class AppInfoHandler extends WebViewJavascriptBridge.BridgeHandler {
		@Override
		public final void handle(Object paramObject, WebViewJavascriptBridge.BridgeCallback paramBridgeCallback) {
			if (paramBridgeCallback == null)
				return;
			try {
				JSONObject localJSONObject1 = new JSONObject();
				if (!"SUCCESS".equals(ResourceUtil.getPref("SEETAO_SDK_LOGIN_STATUS", ""))) {
					localJSONObject1.put("errcode", 1);
					localJSONObject1.put("errmsg", "failure not authorized");
					localJSONObject1.put("data", "{}");
					paramBridgeCallback.respond(localJSONObject1);
					return;
				}
				JSONObject localJSONObject2 = new JSONObject();
				localJSONObject2.put("sdkVersion", ResourceUtil.getSdkVersion(SeetaoSDK.getInstance().getContext()));
				localJSONObject2.put("appId", SeetaoSDK.getInstance().getAppId());
				localJSONObject2.put("appSecret", SeetaoSDK.getInstance().getSecret());
				localJSONObject2.put("pf", "android");
				localJSONObject2.put("cid", ResourceUtil.getChannelId(SeetaoSDK.getInstance().getContext()));
				localJSONObject2.put("did", ResourceUtil.getOrCreateDeviceId(SeetaoSDK.getInstance().getContext()));
				JSONObject localJSONObject3 = new JSONObject();
				JSONObject localJSONObject4 = new JSONObject();
				localJSONObject4.put("Info", localJSONObject3);
				JSONObject localJSONObject5 = new JSONObject();
				localJSONObject5.put("Get", localJSONObject3);
				localJSONObject5.put("Login", localJSONObject3);
				JSONObject localJSONObject6 = new JSONObject();
				localJSONObject6.put("Close", localJSONObject3);
				JSONObject localJSONObject7 = new JSONObject();
				localJSONObject7.put("Share", localJSONObject3);
				JSONObject localJSONObject8 = new JSONObject();
				localJSONObject8.put("App", localJSONObject4);
				localJSONObject8.put("User", localJSONObject5);
				localJSONObject8.put("Navigation", localJSONObject6);
				localJSONObject8.put("Social", localJSONObject7);
				localJSONObject2.put("domains", localJSONObject8);
				localJSONObject1.put("errcode", 0);
				localJSONObject1.put("errmsg", "success");
				localJSONObject1.put("data", localJSONObject2);
				paramBridgeCallback.respond(localJSONObject1);
			} catch (Exception e) {
				Log.e("SeetaoSDK", e.getMessage());
			}
		}
	}
}
