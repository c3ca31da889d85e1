/*
 * Fallback handler for incoming messages. The bridge reaches it only when a message has an empty
 * handler name, and stores that name here first. It logs the name and, when a callback exists,
 * replies with an Error carrying ERROR_NO_HANDLER.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.util.Log;

class DefaultHandler extends WebViewJavascriptBridge.BaseHandler {
    private String requestedName;

    public  DefaultHandler() {
        action = "Default";
        domain = "Error";
    }

    public void setRequestedName(String name) {
        requestedName = name;
    }

    @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
        Log.e(WebViewJavascriptBridge.MessageHandler.LOG_TAG, "no handler implementation for " + this.requestedName);
        if (callback != null) {
            WebViewJavascriptBridge.Error message = new WebViewJavascriptBridge.Error();
            message.errCode = WebViewJavascriptBridge.Error.ERROR_NO_HANDLER;
            message.message = "no handler implementation for " + this.requestedName;
            callback.onResponse(message);
        }
    }
}
