/*
 * Registers a Share handler under the Social namespace. It passes title, content, url and imageUrl
 * from the page to the SDK's share listener, or to the hosting activity's share dialog when no
 * listener is set.
 */
package com.veldezo.seetao.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.ui.SeetaoWebActivity;

import org.json.JSONObject;

final class SocialModule extends BridgeModule {

	SocialModule() {
		this.namespace = "Social";
	}
	
	@Override
	public final void register(Context context, WebViewJavascriptBridge bridge) {
		super.register(context, bridge);
		
		// The context must be an Activity; otherwise the cast throws from register, outside any
		// catch.
		ShareHandler handler = new ShareHandler((Activity)context);
		handler.namespace = this.namespace;
		handler.name = "Share";
		bridge.registerHandler(handler.fullName(), handler);
	}

	static final class ShareHandler extends WebViewJavascriptBridge.BridgeHandler {
		private Activity activity;
		
		public ShareHandler(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void handle(Object args, WebViewJavascriptBridge.BridgeCallback callback) {
	    	try {
	    		JSONObject json = (JSONObject) args;
	    		
	    		SeetaoSDK.OnShareListener shareListener = SeetaoSDK.getInstance().getShareListener();
	            // All four fields must be present in the data object; a missing one throws before
	            // anything is shown and is only logged.
	            JSONObject data = json.getJSONObject("data");
	            String title = data.getString("title");
	            String text = data.getString("content");
	            String url = data.getString("url");
	            String imageUrl = data.getString("imageUrl");
	            // The fallback casts the activity to SeetaoWebActivity; if that cast fails, the
	            // exception is caught and logged.
	            if(shareListener != null) {
	            	shareListener.onShare(this.activity, title, text, url, imageUrl);
	            } else {
	            	((SeetaoWebActivity)this.activity).showShareDialog(title, text, url, imageUrl);
	            }
	    	}
	    	catch (Exception ex) {
	    		Log.e("SeetaoSDK", ex.getMessage());
	    	}
		}
	}
	
}
