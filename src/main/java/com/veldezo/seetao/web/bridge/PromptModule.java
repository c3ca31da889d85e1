/*
 * Registers a Msg handler under the Prompt namespace that shows the page's text as a short toast.
 */
package com.veldezo.seetao.web.bridge;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

final class PromptModule extends BridgeModule {
	
	public PromptModule() {
		this.namespace = "Prompt";
	}

	@Override
	public final void register(Context context, WebViewJavascriptBridge bridge) {
		super.register(context, bridge);
		
		ToastHandler handler = new ToastHandler();
		handler.namespace = namespace;
		handler.name = "Msg";
		bridge.registerHandler(handler.fullName(), handler);
	}

	final class ToastHandler extends WebViewJavascriptBridge.BridgeHandler {
		private PromptModule owner;
		
		/*package*/ToastHandler() {
			this.owner = PromptModule.this;
		}
		
		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
			try {
				JSONObject json = (JSONObject) args;
				// Expects a JSONObject with a string data field; a different argument type or a
				// missing field throws, and the exception is caught and logged, so no toast
				// appears.
				Toast.makeText(this.owner.context, json.getString("data"), Toast.LENGTH_SHORT).show();
			}
			catch (Exception ex) {
				Log.e("SeetaoSDK", ex.getMessage());
			}
		}
		
	}
	
}
