/*
 * Runs one page message on the WebView's thread after handleMessage posts it. It drops messages
 * that have no handlerName or an empty one, and handles "Console.Log" inline. It looks up the
 * handler in the bridge's map and wraps a non-empty callbackId in a BridgeCallback, whose respond
 * queues the reply back on the same bridge.
 */
package com.veldezo.seetao.web.bridge;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

final class MessageTask implements Runnable {
	/**
	 * Package-visible because BridgeCallback.respond reaches the bridge through owner.bridge.
	 */
	WebViewJavascriptBridge bridge;
	private final JSONObject message;

	MessageTask(WebViewJavascriptBridge javascriptBridge,
			JSONObject messageJson) {
		bridge = javascriptBridge;
		message = messageJson;
	}

	@Override
	public final void run() {
		try {
			if (!message.has("handlerName")) {
				bridge.showLog("none handlerName was found !");
				return;
			}
			String handler = message.getString("handlerName");
			if (TextUtils.isEmpty(handler)) {
				bridge.showLog("handlerName is null !");
				return;
			}
			// This name is checked before the map lookup, so a handler registered as "Console.Log"
			// would never run. The message is only logged when it has "data".
			if (handler.equals("Console.Log")) {
				if (message.has("data"))
					bridge.showLog(message.getString("data"));
				return;
			}
			WebViewJavascriptBridge.BridgeHandler bridgeHandler = bridge.handlers.get(handler);
			if (bridgeHandler == null) {
				Log.e("SeetaoSDK", "no available handler for name: " + handler);
				return;
			}
			// Stays null unless a non-empty callbackId is present, so handlers must cope with a
			// null callback.
			WebViewJavascriptBridge.BridgeCallback callback = null;
			if (message.has("callbackId")) {
				String callbackId = message.getString("callbackId");
				if (!TextUtils.isEmpty(callbackId)) {
					callback = new WebViewJavascriptBridge.BridgeCallback(this,
							callbackId, handler);
				}
			}
			// The handler receives the whole message object, including handlerName and callbackId,
			// not just its "data" field.
			bridgeHandler.handle(message, callback);
		} catch (Exception e) {
			// Catches handler failures here so they do not escape the posted Runnable.
			Log.e("SeetaoSDK", "handler exception:" + e.toString());
		}
	}
}
