/*
 * Registers two handlers, Get and Login, under the User namespace, reusing one local variable.
 * Each handler receives its namespace and name before fullName is read for registration.
 */
package com.veldezo.seetao.web.bridge;

import android.content.Context;

final class UserModule extends BridgeModule {

	public UserModule() {
		this.namespace = "User";
	}
	
	@Override
	public final void register(Context context, WebViewJavascriptBridge bridge) {
		super.register(context, bridge);
		
		WebViewJavascriptBridge.BridgeHandler handler = new GetHandler();
		handler.namespace = namespace;
		handler.name = "Get";
		bridge.registerHandler(handler.fullName(), handler);
		
		handler = new LoginHandler();
		handler.namespace = namespace;
		handler.name = "Login";
		bridge.registerHandler(handler.fullName(), handler);
	}
	
	static final class LoginHandler extends WebViewJavascriptBridge.BridgeHandler {

		public LoginHandler() {
		}

		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
		}
		
	}
	
	static final class GetHandler extends WebViewJavascriptBridge.BridgeHandler {

		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
			
		}
		
	}
	
}
