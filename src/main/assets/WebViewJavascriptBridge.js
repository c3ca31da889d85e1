// Page side of the app's JS bridge (com.galvavel.seetao.ui.web.bridge.WebViewJavascriptBridge).
// The app injects this script into trusted pages after each page load.
//
// Protocol, as the Java side speaks it:
// - page -> app: NativeJavascriptBridge.handleMessage(JSON.stringify(message)), where message is
//   {handlerName: "Domain.Action", data: ..., callbackId: "..."} (callbackId only when a reply is
//   wanted), or {responseId: "...", responseData: ...} to answer a call the app made.
// - app -> page: WebViewJavascriptBridge._handleMessageFromAndroid('<json>') with either
//   {responseId, responseData} (the app's reply to a page call) or {handlerName, data, callbackId}
//   (a call from the app to a handler the page registered; with no handlerName it goes to the
//   handler given to init). The app keeps its messages until the script is in the page.
//
// Page use: WebViewJavascriptBridge.callHandler("User.Get", "", function (user) { ... });
// wait for the "WebViewJavascriptBridgeReady" document event if the bridge is not there yet.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }

    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var nextCallbackId = 1;

    function send(message, responseCallback) {
        if (responseCallback) {
            var callbackId = "js_cb_" + (nextCallbackId++) + "_" + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        window.NativeJavascriptBridge.handleMessage(JSON.stringify(message));
    }

    function dispatch(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                delete responseCallbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var reply;
        if (message.callbackId) {
            var responseId = message.callbackId;
            reply = function (responseData) {
                send({ responseId: responseId, responseData: responseData });
            };
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, reply);
        } else {
            log("no handler for " + message.handlerName);
        }
    }

    function log(text) {
        if (window.NativeJavascriptBridge && window.NativeJavascriptBridge.showLog) {
            window.NativeJavascriptBridge.showLog(String(text));
        }
    }

    var bridge = {
        // Sets the handler for app messages without a handlerName.
        init: function (handler) {
            defaultHandler = handler || null;
        },
        // Sends data to the app's default handler.
        send: function (data, responseCallback) {
            send({ data: data }, responseCallback);
        },
        // Calls an app handler ("Domain.Action"); responseCallback gets its reply.
        callHandler: function (handlerName, data, responseCallback) {
            send({ handlerName: handlerName, data: data }, responseCallback);
        },
        // Lets the app call handlerName on the page.
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        _handleMessageFromAndroid: function (messageJSON) {
            dispatch(messageJSON);
        }
    };
    window.WebViewJavascriptBridge = bridge;

    var readyEvent = document.createEvent("Events");
    readyEvent.initEvent("WebViewJavascriptBridgeReady", false, false);
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
