/*
 * Two-way message bridge between a WebView page and native handlers. Pages loaded over https from
 * hosts ending in HOST_SUFFIX get this object exposed as a JavaScript interface. Incoming JSON
 * messages are moved to the WebView's thread. There they either resolve a pending native callback
 * by responseId or are dispatched to the handler registered under their name. Outgoing messages
 * wait in a queue until the first onPageFinished on an allowed page injects the bundled script and
 * flushes them; after that they are sent at once as JavaScript calls.
 */
package com.galvavel.seetao.ui.web.bridge;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class WebViewJavascriptBridge {
    private static final String BRIDGE_OBJECT_NAME = "NativeJavascriptBridge";
    private static final String HOST_SUFFIX = ".bridgehost.example";

    private static final Gson gson = new Gson();

    private static final boolean DEBUG = false;
    private static final String TAG = "WebViewJavascriptBridge";

    private WebView webView;
    private Context context;

    /**
     * While non-null, enqueueMessage adds to this queue. onPageFinished sets it to null after the
     * first flush, and from then on messages go straight to the page.
     */
    private Queue<Message> pendingMessages;
    /**
     * Native callbacks keyed by their generated callbackId. Each is removed when the page answers
     * with that id as responseId.
     */
    HashMap<String, ResponseCallback> responseCallbacks;
    /**
     * Handlers keyed by full name, such as Prompt.Msg. Registering a name again replaces the
     * earlier handler.
     */
    HashMap<String, MessageHandler> messageHandlers;
    MessageHandler defaultHandler;
    /**
     * Set by determineInjectJavascriptBridge from the last URL checked. handleMessage drops every
     * message while this is false.
     */
    private boolean injected = false;

    /**
     * The counter is incremented before use, so the first id is android_cb_1, and ids do not
     * repeat within one bridge.
     */
    private long callbackIdCounter = 0;

    public WebViewJavascriptBridge(WebView webView) {
        this(webView, null);
    }

    /**
     * A DefaultHandler is created first and replaced only when a non-null default is passed.
     */
    public WebViewJavascriptBridge(WebView webView, MessageHandler defaultHandler) {
        pendingMessages = new LinkedList<Message>();
        responseCallbacks = new HashMap<String, ResponseCallback>();
        messageHandlers = new HashMap<String, MessageHandler>();
        this.defaultHandler = new DefaultHandler();
        this.webView = webView;
        context = webView.getContext();
        if (defaultHandler != null) {
            this.defaultHandler = defaultHandler;
        }
    }

    HashMap<String, MessageHandler> getMessageHandlers() {
        return messageHandlers;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showLog(String json) {
        Log.d(TAG + "-Js", json);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void handleMessage(String json) {
        // Calls that arrive while the current URL is not an allowed host are dropped without any
        // reply.
        if (!injected) {
            return;
        }
        // JSON is parsed on the thread WebView uses for JavaScript interface calls. Handling is
        // then posted to the WebView's thread, so handlers and the callback map run there.
        final Message message = gson.fromJson(json, Message.class);
        webView.post(new Runnable() {
            @Override
            public void run() {
                MessageHandler handler;
                ResponseCallback responseCallback;

                final String callbackId;

                // test log
                if (message.handlerName != null && message.handlerName.equals("Console.Log")) {
                    showLog(String.valueOf(message.data));
                }

                // A responseId means the page is answering an earlier native call. The id is
                // removed whether or not a callback was found, so each id resolves at most once.
                if (!TextUtils.isEmpty(message.responseId)) {
                    //从native调用js返回的结果
                    responseCallback = responseCallbacks.get(message.responseId);
                    if (responseCallback != null) {
                        responseCallback.onResponse(message.responseData);
                    }

                    responseCallbacks.remove(message.responseId);
                } else {
                    //从js调用native接口处理native的返回结果
                    String handlerName = message.handlerName;
                    // The default handler is picked first, but any non-empty name replaces it with
                    // the map lookup, which gives null for an unknown name. So the default runs
                    // only for an empty name.
                    handler = defaultHandler;
                    if (handler instanceof DefaultHandler) {
                        ((DefaultHandler) handler).setRequestedName(handlerName);
                    }
                    if (!TextUtils.isEmpty(handlerName)) {
                        handler = messageHandlers.get(handlerName);
                    }

                    if (handler == null) {
                        Log.e(TAG, "no available handler for name: " + handlerName);
                        return;
                    }

                    callbackId = message.callbackId;
                    // Wraps the page's callbackId in a callback that sends a message with that id
                    // as responseId. Handlers may call it later, for example from a login
                    // listener, and the reply still goes through enqueueMessage.
                    if (!TextUtils.isEmpty(callbackId)) {
                        responseCallback = new ResponseCallback() {
                            @Override
                            public void onResponse(Object responseData) {
                                Message msg = new Message();
                                msg.responseId = callbackId;
                                msg.responseData = responseData;
                                enqueueMessage(msg);
                            }
                        };
                    } else {
                        responseCallback = null;
                    }

                    // A handler's exception is logged and swallowed, and no reply is sent for that
                    // call.
                    try {
                        handler.handle(message.data, responseCallback);
                    } catch (Exception exception) {
                        Log.d(TAG, "handler exception:" + exception.toString());
                    }
                }


            }
        });
    }

    /**
     * Returns false so the WebView loads the URL itself. The only effect here is updating the
     * injection state for the new URL.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.determineInjectJavascriptBridge(view, url);
        return false;
    }

    /**
     * WebView makes added or removed JavaScript interfaces visible to the page only from its next
     * load. The state set here therefore applies to the page being loaded.
     */
    public boolean determineInjectJavascriptBridge(WebView view, String url) {
        if (checkIsInjectedHost(url)) {
            this.injected = true;
            webView.addJavascriptInterface(this, BRIDGE_OBJECT_NAME);
        } else {
            this.injected = false;
            webView.removeJavascriptInterface(BRIDGE_OBJECT_NAME);
        }
        return this.injected;
    }

    /**
     * 这个WebView加载当前Url结束时，开始注入native call js bridge脚本
     */
    public void onPageFinished(WebView view) {
        if (view != webView)
            return;
        // The queue is flushed only once. Once pendingMessages is null, later loads only re-inject
        // the script and messages are sent immediately.
        if (this.injected) {
            injectBridgeScript();

            if (pendingMessages != null) {
                for (Message queuedMessage : pendingMessages) {
                    sendToWebView(queuedMessage);
                }
                pendingMessages = null;
            }
        }
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, ResponseCallback callback) {
        sendMessage(data, callback, handlerName);
    }

    public void sendData(Object data) {
        sendMessage(data, null, null);
    }

    public void sendData(Object data, ResponseCallback callback) {
        sendMessage(data, callback, null);
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    public void onPageStarted(WebView view) {
        if (view != webView)
            return;
    }

    public void onReceiveError(WebView view) {
        if (view != webView)
            return;
    }

    /**
     * 判断这个Url是否可以进行js注入
     */
    public static final boolean checkIsInjectedHost(String url) {
        // For example, an https URL whose host ends with HOST_SUFFIX passes. The same host over
        // http, a URL with no host, or a null URL returns false.
        if (url != null) {
            final Uri uri = Uri.parse(url);
            if (uri != null && "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null) {
                if (uri.getHost().endsWith(HOST_SUFFIX)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null data or a null handler name leaves that field unset, so Gson omits it from the JSON. A
     * callback gets a fresh id stored in responseCallbacks before the message is queued.
     */
    private void sendMessage(Object data, ResponseCallback callback, String handlerName) {
        Message message = new Message();
        if (data != null) {
            message.data = data;
        }
        if (callback != null) {
            String callbackId = String.format("android_cb_%d", ++callbackIdCounter);
            responseCallbacks.put(callbackId, callback);
            message.callbackId = callbackId;
        }
        if (handlerName != null) {
            message.handlerName = handlerName;
        }
        enqueueMessage(message);
    }

    /**
     * Reply callbacks created in handleMessage also pass through here, so replies made before the
     * first flush wait in the queue alongside native calls.
     */
    final void enqueueMessage(Message msg) {
        if (pendingMessages != null) {
            pendingMessages.offer(msg);
        } else {
            sendToWebView(msg);
        }
     }

    private void sendToWebView(Message message) {
        // The JSON is escaped to fit inside the single-quoted JavaScript string built below.
        // Backslashes are escaped first so that the backslashes added for quotes are not doubled.
        String jsonMessage = gson.toJson(message);
        jsonMessage = jsonMessage.replace("\\", "\\\\");
        jsonMessage = jsonMessage.replace("\"", "\\\"");
        jsonMessage = jsonMessage.replace("\'", "\\\'");
        jsonMessage = jsonMessage.replace("\n'", "\\\n'");
        jsonMessage = jsonMessage.replace("\r'", "\\\r'");
        jsonMessage = jsonMessage.replace("\f'", "\\\f'");
        jsonMessage = jsonMessage.replace("\u2028'", "\\u2028'");
        jsonMessage = jsonMessage.replace("\u2029'", "\\u2029'");

        String javascriptCommand = String.format("WebViewJavascriptBridge._handleMessageFromAndroid('%s');", jsonMessage);

        executeJsOnWebView(webView, javascriptCommand);
    }


    /**
     * On the main thread the script runs directly; otherwise it is posted to the WebView. API 19
     * and later use evaluateJavascript, and earlier versions load a javascript: URL.
     */
    public static void executeJsOnWebView(final WebView webView, final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
            } else {
                webView.loadUrl("javascript:" + js);
            }
        } else {
            webView.post(new Runnable() {
                @Override public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(js, null);
                    } else {
                        webView.loadUrl("javascript:" + js);
                    }
                }
            });
        }
    }

    /**
     * Reads the bundled script asset and Base64-encodes it with no line breaks. The page decodes
     * it with atob into a new script element appended to the head. Any failure is only logged, and
     * queued messages are still flushed afterwards.
     */
    private void injectBridgeScript() {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream input = assetManager.open("WebViewJavascriptBridge.js");
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            String jsScript = "(function() {"
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.innerHTML = window.atob('"
                    + Base64.encodeToString(buffer, Base64.NO_WRAP)
                    + "');"
                    + "parent.appendChild(script)"
                    + "})()";
            executeJsOnWebView(webView, jsScript);
        } catch (Exception e) {
            Log.e(TAG, "inject WebViewJavascriptBridge error!");
        }
    }

	// -------------------------------------------------------------------------
	// Private Objects
	// -------------------------------------------------------------------------

    static class Status {
        public static final String STATUS_SUCCESS = "success";
        public static final String STATUS_CANCEL = "cancel";
        public static final String STATUS_FAILURE = "failure";
        /**
         * sendStatus fills this and sends it as {"status":...}; the constants above are the values
         * used.
         */
        public String status;
    }

    static class Error {
        static final int ERROR_NO_HANDLER = 1;
        static final int ERROR_INVALID_PARAM = 2;
        /**
         * Sent to the page as errCode and message fields.
         */
        public int errCode;
        public String message;
    }

    /**
     * Field names are the JSON keys exchanged with the page script. A reply carries responseId and
     * responseData. A call carries handlerName and data, with a callbackId when an answer is
     * wanted.
     */
    static class Message {
        public String callbackId;
        public String responseId;
        public Object responseData;
        public String handlerName;
        public Object data;
    }

    //定义接收从js发送过来的消息处理接口
    interface MessageHandler {
        String LOG_TAG = "MessageHandler";
        void handle(Object data, ResponseCallback callback);
    }

    //定义响应返回给js的接口，或native主动向js函数的返回接口
    interface ResponseCallback {
        void onResponse(Object responseData);
    }

    abstract static class BaseHandler implements MessageHandler {
        public String domain;
        public String action;

        /**
         * This is the key used for registration and in the Fundamental.Info listing. An unset
         * field shows as null, for example "null.Close".
         */
        public final String getName() {
            return domain + "." + action;
        }

        /**
         * Does nothing without a callback, so handlers can call it unconditionally.
         */
        protected void sendStatus(ResponseCallback callback, String status) {
            if (callback != null) {
                Status ret = new Status();
                ret.status = status;
                callback.onResponse(ret);
            }
        }

        @Override
        public abstract void handle(Object data, ResponseCallback callback);
    }
}
