/*
 * Base for groups of bridge handlers that share a domain prefix. registerDomains creates the
 * Fundamental.Info handler and each domain. Each domain's attach override calls super.attach to
 * keep the context, then registers handlers under "domain.action" names. Subclasses share the
 * static Gson.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.galvavel.seetao.ui.web.WebPageFragment;

public abstract class Domain {
    protected static final Gson gson = new Gson();
    public String domainName;

    protected Context context;

    public void attach(Context context, WebViewJavascriptBridge bridge) {
        this.context = context;
    }

    /**
     * FundamentalInfoHandler reads the handler map only when it is called, so domains registered
     * after it still show up in its reply.
     */
    public static void registerDomains(Context context, WebPageFragment fragment, WebView webView, WebViewJavascriptBridge bridge) {
        // base info domain
        FundamentalInfoHandler infoHandler = new FundamentalInfoHandler(context, bridge);
        bridge.registerHandler(infoHandler.getName(), infoHandler);

        // prompt domain
        Prompt prompt = new Prompt();
        prompt.attach(context, bridge);

        // user domain
        User user = new User();
        user.attach(context, bridge);

        // navigation domain
        Navigation navigation = new Navigation(fragment);
        navigation.attach(context, bridge);

        // social domain
        Social social = new Social();
        social.attach(context, bridge);
    }

    /**
     * Base for payload classes that handlers fill from message data through Gson.
     */
    static class DomainObject {
    }
}
