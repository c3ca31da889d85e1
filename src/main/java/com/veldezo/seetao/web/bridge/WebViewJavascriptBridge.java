/*
 * Carries messages both ways between Java and the page's JavaScript in one WebView. Inbound, page
 * code calls handleMessage on the "NativeJavascriptBridge" interface, and each parsed message
 * becomes a MessageTask posted to the view. Outbound, the send overloads and
 * BridgeCallback.respond build a BridgeMessage. queueMessage holds these in pendingMessages until
 * injectBridgeScript runs, after which dispatchMessage turns each one into a call to
 * WebViewJavascriptBridge._handleMessageFromAndroid through evaluateJs. The expected order is:
 * updateJavascriptInterface accepts the page URL and sets ready, then injectBridgeScript runs.
 * Until then inbound messages are ignored and outbound ones wait.
 */
package com.veldezo.seetao.web.bridge;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

import com.veldezo.seetao.util.ResourceUtil;

public final class WebViewJavascriptBridge {

    /**
     * The map key is computed from namespace and name when registerHandler is called, so both must
     * be set first. A null part appears as the text "null", as in "null.Info".
     */
    public static abstract class BridgeHandler {
        public String namespace;
        public String name;

        public String fullName() {
            return namespace + "." + name;
        }

        public abstract void handle(Object args, BridgeCallback callback);
    }

    /**
     * Only classes in this package can create one. respond sends a message whose responseId is the
     * page's callbackId, so the page can match the reply, and it echoes the handler name. Each
     * call queues one more message.
     */
    public static class BridgeCallback {
        final MessageTask owner;
        private final String callbackId;
        private final String handlerName;

        BridgeCallback(MessageTask task, String messageCallbackId, String messageHandlerName) {
            owner = task;
            callbackId = messageCallbackId;
            handlerName = messageHandlerName;
        }

        public void respond(Object responseData) {
            WebViewJavascriptBridge.BridgeMessage message = new WebViewJavascriptBridge.BridgeMessage();
            message.responseId = callbackId;
            message.responseData = responseData;
            message.handlerName = handlerName;
            owner.bridge.queueMessage(message);
        }
    }

    public interface ShareListener {
        void onShare(String name);
    }

    /**
     * Fields stay null unless set, and org.json's put with a null value leaves the key out, so
     * toJson writes only the fields that were set.
     */
    static final class BridgeMessage {
        public String handlerName;
        public String callbackId;
        public String responseId;
        public Object data;
        public Object responseData;

        public final String toJson() {
            String json = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("handlerName", handlerName);
                jsonObject.put("callbackId", callbackId);
                jsonObject.put("responseId", responseId);
                jsonObject.put("data", data);
                jsonObject.put("responseData", responseData);
                json = jsonObject.toString();
            } catch (Exception e) {
                Log.e("SeetaoSDK", e.getMessage());
            }
            // Returns "" when serialization fails, and dispatchMessage still sends it.
            return json;
        }
    }

    private ShareListener shareListener;
    /**
     * Non-null means the script has not yet been injected. After the first injection it is set to
     * null and never rebuilt, so from then on every message is dispatched at once.
     */
    private Queue<BridgeMessage> pendingMessages = new LinkedList<BridgeMessage>();
    private HashMap<String, BridgeCallback> callbacks = new HashMap<String, BridgeCallback>();
    /**
     * Package-visible so MessageTask can look handlers up directly by name.
     */
    HashMap<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private long callbackCounter = 0L;
    private WebView webView;
    /**
     * Mirrors the last updateJavascriptInterface decision and gates both handleMessage and
     * injectBridgeScript.
     */
    private boolean ready = false;

    public WebViewJavascriptBridge(WebView view) {
        this(view, null);
    }

    public WebViewJavascriptBridge(WebView view, BridgeHandler handler) {
        webView = view;
    }

    @JavascriptInterface
    public final void showLog(String message) {
        Log.e("SeetaoSDK-Js", message);
    }

    @JavascriptInterface
    public final void share(String shareContent) {
        // Because this is called from JavaScript, onShare runs on the WebView's background thread.
        if (shareListener != null)
            shareListener.onShare(shareContent);
    }

    @JavascriptInterface
    public final void handleMessage(String message) {
        try {
            // Input arriving while ready is false is dropped without a log. Parse errors are
            // logged.
            if (ready) {
                JSONObject messageJson = new JSONObject(message);
                // Posting moves handling from the JavaScript thread onto the view's thread.
                webView.post(new MessageTask(this, messageJson));
            }
        } catch (Exception e) {
            Log.e("SeetaoSDK", e.getMessage());
        }
    }

    /**
     * Always returns false, so the WebView loads every URL itself.
     */
    public final boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void injectBridgeScript(WebView view) {
        // Does nothing for another WebView or before ready. The script wraps an anonymous function
        // that decodes the embedded base64 text with window.atob and appends it to the document
        // head as a script element.
        if ((view != webView) || (!ready))
            return;
        try {
            evaluateJs(webView,
                    "(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.innerHTML = window.atob('KGZ1bmN0aW9uKCkgewoJaWYgKHdpbmRvdy5XZWJWaWV3SmF2YXNjcmlwdEJyaWRnZSkgeyByZXR1cm4gfQoJdmFyIHJlY2VpdmVNZXNzYWdlUXVldWUgPSBbXQoJdmFyIG1lc3NhZ2VIYW5kbGVycyA9IHt9CgkKCXZhciBDVVNUT01fUFJPVE9DT0xfU0NIRU1FID0gJ3d2amJzY2hlbWUnCgl2YXIgUVVFVUVfSEFTX01FU1NBR0UgPSAnX19XVkpCX1FVRVVFX01FU1NBR0VfXycKCQoJdmFyIHJlc3BvbnNlQ2FsbGJhY2tzID0ge30KCXZhciB1bmlxdWVJZCA9IDEKCglmdW5jdGlvbiBpbml0KG1lc3NhZ2VIYW5kbGVyKSB7CgkJaWYgKFdlYlZpZXdKYXZhc2NyaXB0QnJpZGdlLl9tZXNzYWdlSGFuZGxlcikgeyB0aHJvdyBuZXcgRXJyb3IoJ1dlYlZpZXdKYXZhc2NyaXB0QnJpZGdlLmluaXQgY2FsbGVkIHR3aWNlJykgfQoJCVdlYlZpZXdKYXZhc2NyaXB0QnJpZGdlLl9tZXNzYWdlSGFuZGxlciA9IG1lc3NhZ2VIYW5kbGVyCgkJdmFyIHJlY2VpdmVkTWVzc2FnZXMgPSByZWNlaXZlTWVzc2FnZVF1ZXVlCgkJcmVjZWl2ZU1lc3NhZ2VRdWV1ZSA9IG51bGwKCQlmb3IgKHZhciBpPTA7IGk8cmVjZWl2ZWRNZXNzYWdlcy5sZW5ndGg7IGkrKykgewoJCQlfZGlzcGF0Y2hNZXNzYWdlRnJvbUFuZHJvaWQocmVjZWl2ZWRNZXNzYWdlc1tpXSkKCQl9Cgl9CgoJZnVuY3Rpb24gc2VuZChkYXRhLCByZXNwb25zZUNhbGxiYWNrKSB7CgkJX2RvU2VuZCh7IGRhdGE6ZGF0YSB9LCByZXNwb25zZUNhbGxiYWNrKQoJfQoJCglmdW5jdGlvbiByZWdpc3RlckhhbmRsZXIoaGFuZGxlck5hbWUsIGhhbmRsZXIpIHsKCQltZXNzYWdlSGFuZGxlcnNbaGFuZGxlck5hbWVdID0gaGFuZGxlcgoJfQoJCglmdW5jdGlvbiBjYWxsSGFuZGxlcihoYW5kbGVyTmFtZSwgZGF0YSwgcmVzcG9uc2VDYWxsYmFjaykgewoJCV9kb1NlbmQoeyBoYW5kbGVyTmFtZTpoYW5kbGVyTmFtZSwgZGF0YTpkYXRhIH0sIHJlc3BvbnNlQ2FsbGJhY2spCgl9CgkKCWZ1bmN0aW9uIF9kb1NlbmQobWVzc2FnZSwgcmVzcG9uc2VDYWxsYmFjaykgewoJCWlmIChyZXNwb25zZUNhbGxiYWNrKSB7CgkJCXZhciBjYWxsYmFja0lkID0gJ2NiXycrKHVuaXF1ZUlkKyspKydfJytuZXcgRGF0ZSgpLmdldFRpbWUoKQoJCQlyZXNwb25zZUNhbGxiYWNrc1tjYWxsYmFja0lkXSA9IHJlc3BvbnNlQ2FsbGJhY2sKCQkJbWVzc2FnZVsnY2FsbGJhY2tJZCddID0gY2FsbGJhY2tJZAoJCX0KCgkJdmFyIG1lc3NhZ2VTdHJpbmcgPSBKU09OLnN0cmluZ2lmeShtZXNzYWdlKQoJCU5hdGl2ZUphdmFzY3JpcHRCcmlkZ2UuaGFuZGxlTWVzc2FnZShtZXNzYWdlU3RyaW5nKQoJfQoKCWZ1bmN0aW9uIF9kaXNwYXRjaE1lc3NhZ2VGcm9tQW5kcm9pZChtZXNzYWdlSlNPTikgewoJCXNldFRpbWVvdXQoZnVuY3Rpb24gX3RpbWVvdXREaXNwYXRjaE1lc3NhZ2VGcm9tT2JqQygpIHsKCQkJdmFyIG1lc3NhZ2UgPSBKU09OLnBhcnNlKG1lc3NhZ2VKU09OKQoJCQl2YXIgbWVzc2FnZUhhbmRsZXIKCQkJdmFyIHJlc3BvbnNlQ2FsbGJhY2sKCgkJCWlmIChtZXNzYWdlLnJlc3BvbnNlSWQpIHsKCQkJCXJlc3BvbnNlQ2FsbGJhY2sgPSByZXNwb25zZUNhbGxiYWNrc1ttZXNzYWdlLnJlc3BvbnNlSWRdCgkJCQlpZiAoIXJlc3BvbnNlQ2FsbGJhY2spIHsgcmV0dXJuOyB9CgkJCQlyZXNwb25zZUNhbGxiYWNrKG1lc3NhZ2UucmVzcG9uc2VEYXRhKQoJCQkJZGVsZXRlIHJlc3BvbnNlQ2FsbGJhY2tzW21lc3NhZ2UucmVzcG9uc2VJZF0KCQkJfSBlbHNlIHsKCQkJCWlmIChtZXNzYWdlLmNhbGxiYWNrSWQpIHsKCQkJCQl2YXIgY2FsbGJhY2tSZXNwb25zZUlkID0gbWVzc2FnZS5jYWxsYmFja0lkCgkJCQkJcmVzcG9uc2VDYWxsYmFjayA9IGZ1bmN0aW9uKHJlc3BvbnNlRGF0YSkgewoJCQkJCQlfZG9TZW5kKHsgcmVzcG9uc2VJZDpjYWxsYmFja1Jlc3BvbnNlSWQsIHJlc3BvbnNlRGF0YTpyZXNwb25zZURhdGEgfSkKCQkJCQl9CgkJCQl9CgkJCQkKCQkJCXZhciBoYW5kbGVyID0gV2ViVmlld0phdmFzY3JpcHRCcmlkZ2UuX21lc3NhZ2VIYW5kbGVyCgkJCQlpZiAobWVzc2FnZS5oYW5kbGVyTmFtZSkgewoJCQkJCWhhbmRsZXIgPSBtZXNzYWdlSGFuZGxlcnNbbWVzc2FnZS5oYW5kbGVyTmFtZV0KCQkJCX0KCQkJCQoJCQkJdHJ5IHsKCQkJCQloYW5kbGVyKG1lc3NhZ2UuZGF0YSwgcmVzcG9uc2VDYWxsYmFjaykKCQkJCX0gY2F0Y2goZXhjZXB0aW9uKSB7CgkJCQkJaWYgKHR5cGVvZiBjb25zb2xlICE9ICd1bmRlZmluZWQnKSB7CgkJCQkJCWNvbnNvbGUubG9nKCJXZWJWaWV3SmF2YXNjcmlwdEJyaWRnZTogV0FSTklORzogamF2YXNjcmlwdCBoYW5kbGVyIHRocmV3LiIsIG1lc3NhZ2UsIGV4Y2VwdGlvbikKCQkJCQl9CgkJCQl9CgkJCX0KCQl9KQoJfQoKCWZ1bmN0aW9uIF9oYW5kbGVNZXNzYWdlRnJvbUFuZHJvaWQobWVzc2FnZUpTT04pIHsKICAgIAlpZiAocmVjZWl2ZU1lc3NhZ2VRdWV1ZSkgewogICAgCQlyZWNlaXZlTWVzc2FnZVF1ZXVlLnB1c2gobWVzc2FnZUpTT04pCiAgICAJfSBlbHNlIHsKICAgIAkJX2Rpc3BhdGNoTWVzc2FnZUZyb21BbmRyb2lkKG1lc3NhZ2VKU09OKQogICAJCX0KICAgCX0KCgl3aW5kb3cuV2ViVmlld0phdmFzY3JpcHRCcmlkZ2UgPSB7CgkJaW5pdDogaW5pdCwKCQlzZW5kOiBzZW5kLAoJCXJlZ2lzdGVySGFuZGxlcjogcmVnaXN0ZXJIYW5kbGVyLAoJCWNhbGxIYW5kbGVyOiBjYWxsSGFuZGxlciwKCQlfaGFuZGxlTWVzc2FnZUZyb21BbmRyb2lkOiBfaGFuZGxlTWVzc2FnZUZyb21BbmRyb2lkCgl9CgoJdmFyIGRvYyA9IGRvY3VtZW50Cgl2YXIgcmVhZHlFdmVudCA9IGRvYy5jcmVhdGVFdmVudCgnRXZlbnRzJykKCXJlYWR5RXZlbnQuaW5pdEV2ZW50KCdXZWJWaWV3SmF2YXNjcmlwdEJyaWRnZVJlYWR5JykKCXJlYWR5RXZlbnQuYnJpZGdlID0gV2ViVmlld0phdmFzY3JpcHRCcmlkZ2UKCWRvYy5kaXNwYXRjaEV2ZW50KHJlYWR5RXZlbnQpCglOYXRpdmVKYXZhc2NyaXB0QnJpZGdlLnNob3dMb2coJ1dlYlZpZXdKYXZhc2NyaXB0QnJpZGdlUmVhZHknKQp9KCkpCgo=');parent.appendChild(script)})()");
        } catch (Exception e) {
            Log.e("SeetaoSDK", "inject WebViewJavascriptBridge error!");
        }
        // The try above catches only evaluation errors, so queued messages are flushed in FIFO
        // order even if injection failed. Clearing the queue switches queueMessage to direct
        // dispatch.
        if (pendingMessages != null) {
            Iterator<BridgeMessage> iterator = pendingMessages.iterator();
            while (iterator.hasNext()) {
                BridgeMessage message = iterator.next();
                dispatchMessage(message);
            }
            pendingMessages = null;
        }
    }

    /**
     * Every overload goes through buildMessage. A null handlerName or null data leaves that field
     * out of the JSON.
     */
    public final void send(String handlerName) {
        buildMessage(null, null, handlerName);
    }

    public final void send(String handlerName, Object data) {
        buildMessage(data, null, handlerName);
    }

    public final void send(String handlerName, Object data, BridgeCallback callback) {
        buildMessage(data, callback, handlerName);
    }

    public final void send(Object data) {
        buildMessage(data, null, null);
    }

    public final void send(Object data, BridgeCallback callback) {
        buildMessage(data, callback, null);
    }

    /**
     * Replaces any handler already registered under the same name.
     */
    public final void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * The interface is added only for an accepted URL and removed otherwise. Calling this with a
     * rejected URL therefore makes handleMessage and injectBridgeScript do nothing again.
     */
    public final void updateJavascriptInterface(WebView view, String url) {
        if (view != webView)
            return;
        if (isTrustedUrl(url)) {
            ready = true;
            webView.addJavascriptInterface(this, "NativeJavascriptBridge");
        } else {
            ready = false;
            webView.removeJavascriptInterface("NativeJavascriptBridge");
        }
    }

    public final void onPageStarted(WebView view) {
        if (view != webView)
            return;

    }

    // Trusted hosts are LAN addresses or the configured login and security domains.
    public static boolean isTrustedUrl(String url) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(url))
                return false;
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host) || !"https".equalsIgnoreCase(uri.getScheme()))
                return false;
            if (isLanAddress(host))
                return true;
            StringBuffer trustedDomains = new StringBuffer();
            // getString throws when "domain" is absent, which ends the check with false.
            JSONObject clientLogin = new JSONObject(ResourceUtil.getPref("ClientLogin", ""));
            String loginDomain = clientLogin.getString("domain");
            if (!TextUtils.isEmpty(loginDomain)) {
                trustedDomains.append(loginDomain);
                String clientConfig = ResourceUtil.getPref("ClientConfig", "");
                // The two sources are joined with "|" and split again, so either pref value may
                // itself hold several "|"-separated domains.
                if (!TextUtils.isEmpty(clientConfig))
                    trustedDomains.append("|").append(new JSONObject(clientConfig).optString("security_domain"));
                String[] domains = trustedDomains.toString().split("\\|");
                for (String domain : domains) {
                    if (!domain.startsWith("http"))
                        domain = "http://" + domain;
                    String trusted = Uri.parse(domain).getHost();
                    // The leading dot limits matches to the exact host or its subdomains. For
                    // "example.com", "a.example.com" matches but "badexample.com" does not.
                    if (host.equals(trusted) || host.endsWith("." + trusted))
                        return true;
                }
            }
        } catch (Exception e) {
            Log.e("SeetaoSDK", e.getMessage());
        }
        return result;
    }

    private static boolean isLanAddress(String host) {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4 || !"192".equals(parts[0]) || !"168".equals(parts[1]))
            return false;
        for (int i = 2; i < 4; i++) {
            String part = parts[i];
            if (part.length() == 0 || part.length() > 3)
                return false;
            for (int j = 0; j < part.length(); j++) {
                char c = part.charAt(j);
                if (c < '0' || c > '9')
                    return false;
            }
            if (Integer.parseInt(part) > 255)
                return false;
        }
        return true;
    }

    private void buildMessage(Object data, BridgeCallback callback, String handlerName) {
        BridgeMessage message = new BridgeMessage();
        if (data != null)
            message.data = data;
        if (callback != null) {
            // The pre-increment makes the first id "android_cb_1". The counter is per bridge and
            // never reset.
            String callbackId = String.format("android_cb_%d", ++callbackCounter);
            callbacks.put(callbackId, callback);
            message.callbackId = callbackId;
        }
        if (handlerName != null)
            message.handlerName = handlerName;
        queueMessage(message);
    }

    /**
     * BridgeCallback.respond also comes here, so replies made before injection wait in the same
     * queue as sent messages.
     */
    private void queueMessage(BridgeMessage message) {
        if (pendingMessages != null) {
            pendingMessages.offer(message);
            return;
        }
        dispatchMessage(message);
    }

    private void dispatchMessage(BridgeMessage message) {
        String json = message.toJson();
        // Makes the JSON fit inside a single-quoted JavaScript string literal. Backslashes are
        // doubled first so the escapes added afterwards are not doubled again, then quote
        // characters are escaped, as are U+2028 and U+2029, which would otherwise end the literal.
        // For example, {"a":"it's"} becomes {\"a\":\"it\'s\"}, which the page reads back as the
        // original text.
        String script = String.format("WebViewJavascriptBridge._handleMessageFromAndroid('%s');", new Object[] {
                json.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n'", "\\\n'").replace("\r'", "\\\r'").replace("\f'", "\\\f'")
                        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") });
        evaluateJs(webView, script);
    }

    @SuppressLint("NewApi")
    public static void evaluateJs(final WebView view, final String js) {
        // WebView calls must run on the main thread. evaluateJavascript is used from KitKat on,
        // and older versions load a "javascript:" URL instead. From any other thread the same work
        // is posted to the view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Main thread
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(js, null);
            } else {
                view.loadUrl("javascript:" + js);
            }
        } else {
            // Other thread: run on the view's thread
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript(js, null);
                    } else {
                        view.loadUrl("javascript:" + js);
                    }
                }
            });
        }
    }

    /**
     * Only one listener is held, so setting a new one replaces the old, and null stops share calls
     * from reaching anyone.
     */
    public final void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }
}
