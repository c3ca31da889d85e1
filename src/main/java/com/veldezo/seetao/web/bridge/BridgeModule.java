package com.veldezo.seetao.web.bridge;

import android.app.Activity;
import android.content.Context;

public abstract class BridgeModule {
    public String namespace;
    protected Context context;

    public void register(Context paramContext, WebViewJavascriptBridge paramWebViewJavaScriptBridge) {
        context = paramContext;
    }

    public static void registerAll(Activity paramActivity, WebViewJavascriptBridge paramWebViewJavaScriptBridge) {
        new AppModule().register(paramActivity, paramWebViewJavaScriptBridge);
        new PromptModule().register(paramActivity, paramWebViewJavaScriptBridge);
        new UserModule().register(paramActivity, paramWebViewJavaScriptBridge);
        new NavigationModule(paramActivity).register(paramActivity, paramWebViewJavaScriptBridge);
        new SocialModule().register(paramActivity, paramWebViewJavaScriptBridge);
        new ClientModule().register(paramActivity, paramWebViewJavaScriptBridge);
    }
}
