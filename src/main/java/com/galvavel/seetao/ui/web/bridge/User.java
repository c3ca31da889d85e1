/*
 * Registers the User domain's Get and Login handlers. Both reply with the account model's user
 * object, or with the string "{}" when there is none. Get reads AccountManager's current user at
 * once. Login opens the sign-in dialog and replies when the listener reports the result.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.app.Activity;
import android.content.Context;

import com.galvavel.seetao.model.account.AccountManager;

class User extends Domain {
    public User() {
        domainName = "User";
    }

    @Override
    public void attach(Context context, WebViewJavascriptBridge bridge) {
        super.attach(context, bridge);
        String domain = this.domainName;

        /**
         * get current login User info.
         * data: empty string
         */
        GetHandler getHandler = new GetHandler();
        getHandler.action = "Get";
        getHandler.domain = domain;
        bridge.registerHandler(getHandler.getName(), getHandler);

        /**
         * login and feedback user info.
         * data: null
         */
        LoginHandler loginHandler = new LoginHandler(context);
        loginHandler.domain = domain;
        loginHandler.action = "Login";
        bridge.registerHandler(loginHandler.getName(), loginHandler);

    }

    static class GetHandler extends WebViewJavascriptBridge.BaseHandler {

        @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
            // A reply is sent only for non-null empty-string data with a callback. For example,
            // data "" replies, while null or "x" gets no reply. The user object is serialized by
            // the bridge's Gson when the reply is sent.
            if (data != null && data.toString().length() == 0 && callback != null) {
                com.galvavel.seetao.model.account.User user = com.galvavel.seetao.model.account.AccountManager.getInstance().getUser();
                if (user == null) {
                    callback.onResponse("{}");
                } else {
                    callback.onResponse(user);
                }
            }
        }
    }

    static class LoginHandler extends WebViewJavascriptBridge.BaseHandler {
        private Context context;

        public LoginHandler(Context context) {
            this.context = context;
        }

        @Override public void handle(Object data, final WebViewJavascriptBridge.ResponseCallback callback) {
            // showSignInDialog takes an Activity, and the result can only reach the page through
            // the callback. If either is missing, the call ends with no reply.
            if (!(context instanceof Activity) || callback == null) {
                return;
            }

            AccountManager.OnUserLoginListener listener = new AccountManager.OnUserLoginListener() {

                @Override public void onUserLogin(com.galvavel.seetao.model.account.User user) {
                    // A null user gets "{}", the same as Get, so the page handles "no user" one
                    // way for both actions.
                    if (user == null) {
                        callback.onResponse("{}");
                    } else {
                        callback.onResponse(user);
                    }
                }
            };
            AccountManager.getInstance().showSignInDialog((Activity) context, listener);
        }
    }
}
