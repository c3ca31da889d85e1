/*
 * Registers Social.Share, which reads title, content, image and url from the page's payload and
 * hands them to the Socialize share flow. When the page supplies a callback, the outcome is
 * reported as a Status of success, failure or cancel. Without a callback, a null listener is
 * passed.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.app.Activity;
import android.content.Context;

import com.galvavel.seetao.socialize.Socialize;

class Social extends Domain {
    Social() {
        domainName = "Social";
    }

    @Override
    public void attach(Context context, WebViewJavascriptBridge bridge) {
        super.attach(context, bridge);
        String domain = this.domainName;
        // The cast requires the context given to attach to be an Activity; any other Context
        // throws ClassCastException during registration.
        ShareHandler shareHandler = new ShareHandler((Activity)context);
        shareHandler.domain = domain;
        shareHandler.action = "Share";
        bridge.registerHandler(shareHandler.getName(), shareHandler);
    }

    static class ShareHandler extends WebViewJavascriptBridge.BaseHandler {
        static class WebShareContent extends DomainObject {
            public String title;
            public String content;
            public String image;
            public String url;
        }

        Activity activity;
        public ShareHandler(Activity activity) {
            this.activity = activity;
        }

        @Override public void handle(Object data, final WebViewJavascriptBridge.ResponseCallback callback) {
            // The already-parsed data is written back to JSON and read into WebShareContent. For
            // example, a map from {"title":"A","url":"u"} gives title A and url u, with content
            // and image left null.
            String jsonString = gson.toJson(data);
            WebShareContent content = gson.fromJson(jsonString, WebShareContent.class);

            final Socialize.ShareListener shareListener;
            if (callback != null) {
                // Each listener outcome maps to one Status constant, and sendStatus wraps it as
                // {"status":...} for the page.
                shareListener = new Socialize.ShareListener() {
                    @Override public void onSuccess() {
                        sendStatus(callback, WebViewJavascriptBridge.Status.STATUS_SUCCESS);
                    }

                    @Override public void onError() {
                        sendStatus(callback, WebViewJavascriptBridge.Status.STATUS_FAILURE);
                    }

                    @Override public void onCancel() {
                        sendStatus(callback, WebViewJavascriptBridge.Status.STATUS_CANCEL);
                    }
                };
            } else {
                shareListener = null;
            }

            Socialize.getInstance()
                    .shareWebContent(activity, content.title, content.content, content.image, content.url, shareListener);
        }
    }
}
