/*
 * Answers Fundamental.Info calls with a map describing the app and the bridge. The map holds a
 * fixed service version, the app version read once at construction, the platform and a device id.
 * It also lists each registered handler grouped by domain. That grouping is rebuilt from the
 * bridge's handler map on each call, so it reflects handlers registered after this one.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.content.Context;

import com.galvavel.seetao.utils.AppUtils;

import java.util.HashMap;

class FundamentalInfoHandler extends WebViewJavascriptBridge.BaseHandler {
    private String serviceVersion = "1.0.2";

    private String appVersion;
    private Context appContext;
    private WebViewJavascriptBridge bridge;

    public FundamentalInfoHandler(Context context, WebViewJavascriptBridge bridge) {
        domain = "Fundamental";
        action = "Info";
        appContext = context.getApplicationContext();
        appVersion = AppUtils.getVersionName(context);
        this.bridge = bridge;
    }

    @Override public void handle(Object data, WebViewJavascriptBridge.ResponseCallback callback) {
        // With no callback there is nowhere to send the map, so nothing is built.
        if (callback != null) {
            HashMap<String, Object> info = buildInfo();
            callback.onResponse(info);
        }
    }

    private HashMap<String, Object> buildInfo() {
        HashMap<String, Object> info = new HashMap<String, Object>();

        info.put("serviceVersion", serviceVersion);
        info.put("appVersion", appVersion);
        info.put("platform", "android");
        info.put("did", AppUtils.getUniqueId(appContext));

        HashMap<String, HashMap<String, Object>> domains = new HashMap<String, HashMap<String, Object>>();
        String actionName;
        String domainName;
        HashMap<String, Object> actions;
        // Each key is split at its first dot. For example, "User.Get" gives domain User and action
        // Get, so domains gains {User: {Get: "{}"}}. Each action maps to the string "{}".
        for (String fullName : bridge.getMessageHandlers().keySet()) {
            int indexOfDot = fullName.indexOf(".");
            domainName = fullName.substring(0, indexOfDot);
            actionName = fullName.substring(indexOfDot + 1);
            // A domain already seen reuses its action map, so the actions of one domain collect
            // under one entry.
            if (domains.containsKey(domainName)) {
                actions = domains.get(domainName);
            } else {
                actions = new HashMap<String, Object>();
            }
            actions.put(actionName, "{}");
            domains.put(domainName, actions);
        }
        info.put("domains", domains);
        return info;
    }
}
