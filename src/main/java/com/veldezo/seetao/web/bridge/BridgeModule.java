/*
 * Base for bridge modules: each subclass sets namespace in its constructor and overrides register
 * to add its handlers, calling super.register first to keep the context. registerAll creates one
 * of each module against a single bridge.
 */
package com.veldezo.seetao.web.bridge;

import android.app.Activity;
import android.content.Context;

public abstract class BridgeModule {
    /**
     * Each subclass copies this into every handler before registering it, so it becomes the prefix
     * of the handler's full name.
     */
    public String namespace;
    protected Context context;

    public void register(Context ctx, WebViewJavascriptBridge bridge) {
        context = ctx;
    }

    /**
     * The bridge stores handlers with HashMap.put, so a module registered later replaces any
     * earlier handler with the same full name.
     */
    public static void registerAll(Activity activity, WebViewJavascriptBridge bridge) {
        new AppModule().register(activity, bridge);
        new PromptModule().register(activity, bridge);
        new UserModule().register(activity, bridge);
        // This is the only module given the Activity itself, because its close handler calls
        // onBackPressed on it.
        new NavigationModule(activity).register(activity, bridge);
        new SocialModule().register(activity, bridge);
        new ClientModule().register(activity, bridge);
    }
}
