/*
 * Runs OkHttp requests asynchronously and hands each outcome to the caller on the Android main
 * thread. init must be called once before getInstance or execute. It creates the single instance,
 * sets up its UrlBuilder and response cache, and creates the main-thread Handler that
 * MainThreadWrapperCallback posts to. execute enqueues a call with a wrapper that reads the body
 * on the network thread and then posts either the text or the failure to the caller's Callback.
 */
package com.galvavel.seetao.model.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final boolean DEBUG = false;

    private static final int TIMEOUT_SECONDS = 30;

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Null until init runs, so getInstance returns null before that.
     */
    private static HttpClient instance;

    // main thread handler.
    private static Handler mainHandler = null;

    public static void init(Context context) {
        instance = new HttpClient();
        instance.initCache(context);

        // Bound to the main Looper, so every Runnable posted by MainThreadWrapperCallback runs on
        // the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpClient getInstance() {
        return instance;
    }

    private OkHttpClient client;
    private UrlBuilder urlBuilder;

    private HttpClient() {
        this.client = new OkHttpClient();
        this.urlBuilder = new UrlBuilder();

        // The same 30-second limit applies to connecting, reading and writing.
        this.client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        this.client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        this.client.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    private void initCache(Context context) {
        // The UrlBuilder is initialised here, before the cache, so its static device, channel and
        // version values are set by the time init returns.
        urlBuilder.init(context);

        try {
            // 10 * 1024 * 1024 = 10,485,760 bytes in the app's cache directory. If creating the
            // cache throws, the client keeps working without one.
            Cache cache = new Cache(context.getCacheDir(), CACHE_SIZE);
            this.client.setCache(cache);
        } catch (Exception e) {
            // ignore cache.
            Log.d(TAG, "exception for setting httpclient cache");
        }
    }

    public static interface Callback {
        void onResponse(String json);

        void onFailure(Request request, IOException e);
    }

    public Call execute(Request request, Callback callback) {
        final Call call = client.newCall(request);
        // Returns at once; the returned Call lets the caller cancel the request.
        call.enqueue(new MainThreadWrapperCallback(callback));
        return call;
    }

    static class MainThreadWrapperCallback implements com.squareup.okhttp.Callback {
        Callback delegate;

        public MainThreadWrapperCallback(Callback callback) {
            this.delegate = callback;
        }

        @Override
        public void onFailure(final Request request, final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onFailure(request, e);
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {

            String result = null;
            try {
                // The status code is not checked, so any response whose body can be read is
                // delivered as onResponse text.
                result = response.body().string();
            } catch (Exception e) {
                IOException e2 = new IOException(e);
                // A body read error is reported through onFailure, which posts it to the main
                // thread. result stays null, so no success is posted as well.
                onFailure(response.request(), e2);
            }

            if (result != null) {
                final String finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onResponse(finalResult);
                    }
                });
            }
        }
    }
}
