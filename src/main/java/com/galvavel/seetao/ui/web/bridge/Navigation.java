/*
 * Registers the Navigation domain's Close and Open handlers on the bridge. Close ignores its data
 * and goes back from the page fragment given at construction. Open turns the data into a string
 * and passes it as a URI to the app's navigation framework, dropping any exception. Neither
 * handler uses the response callback, so the page gets no reply.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.content.Context;

import com.galvavel.seetao.ui.web.WebPageFragment;

class Navigation extends Domain {
    private WebPageFragment pageFragment;

    /*package*/Navigation(WebPageFragment fragment) {
        pageFragment = fragment;
        domainName = "Navigation";
    }

    @Override
    public void attach(Context context, WebViewJavascriptBridge bridge) {
        super.attach(context, bridge);
        String domain = this.domainName;
        // Domain and action must be set before registerHandler, because getName builds the key,
        // such as Navigation.Close, from them.
        CloseHandler closeHandler = new CloseHandler(pageFragment);
        closeHandler.domain = domain;
        closeHandler.action = "Close";
        bridge.registerHandler(closeHandler.getName(), closeHandler);

        OpenPageHandler openPageHandler = new OpenPageHandler(context);
        openPageHandler.domain = domain;
        openPageHandler.action = "Open";
        bridge.registerHandler(openPageHandler.getName(), openPageHandler);
    }

    static class CloseHandler extends WebViewJavascriptBridge.BaseHandler {
        private WebPageFragment fragment;

        CloseHandler(WebPageFragment fragment) {
            this.fragment = fragment;
        }
        @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
            com.galvavel.seetao.framework.navigation.Navigation.goBack(fragment);
        }
    }

    static class OpenPageHandler extends WebViewJavascriptBridge.BaseHandler {
        private Context context;
        public OpenPageHandler(Context context) {
            this.context = context;
        }

        @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
            try {
                // String.valueOf turns null data into the text "null" instead of throwing, so
                // handleUri always receives a non-null string.
                com.galvavel.seetao.framework.navigation.Navigation.handleUri(context, String.valueOf(data));
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
