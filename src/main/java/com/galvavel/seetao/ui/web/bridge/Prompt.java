/*
 * Provides the Prompt domain, whose Msg handler shows a string as a short toast using the context
 * stored by attach. Data that is not a string gets an Error with ERROR_INVALID_PARAM, which is
 * logged and returned when a callback exists. A valid message sends no reply.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

class Prompt extends Domain {

    public Prompt() {
        domainName = "Prompt";
    }

    @Override
    public void attach(Context context, WebViewJavascriptBridge bridge) {
        super.attach(context, bridge);
        /**
         * message toast handler.
         * data: String
         */
        MsgHandler msgHandler = new MsgHandler();
        msgHandler.domain = domainName;
        msgHandler.action = "Msg";
        bridge.registerHandler(msgHandler.getName(), msgHandler);

    }

    /**
     * This is an inner, not static, class so that it can read the outer domain's context field.
     * That field is set by super.attach before the handler is registered.
     */
    class MsgHandler extends WebViewJavascriptBridge.BaseHandler {
        @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
            // Null fails the instanceof check too. Numbers or objects from the page arrive here as
            // other Gson-parsed types and are rejected.
            if (!(data instanceof String)) {
                WebViewJavascriptBridge.Error message = new WebViewJavascriptBridge.Error();
                message.errCode = WebViewJavascriptBridge.Error.ERROR_INVALID_PARAM;
                message.message = "not acceptable param " + getName();
                Log.e(WebViewJavascriptBridge.MessageHandler.LOG_TAG, message.message);
                if (callback != null) {
                    callback.onResponse(message);
                }
                return;
            }

            String msg = (String) data;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    class AlertHandler extends WebViewJavascriptBridge.BaseHandler {
        @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
        }
    }
}
