/*
 * Runs every request for the loaders in this package: subclasses build a URL with the shared
 * UrlBuilder and call load, loadList, postText or uploadFiles, which send the request through the
 * HttpClient singleton and route the reply text to handleResponse. handleResponse first checks
 * whether the reply is an error Status, then parses the payload with Gson, either as one object or
 * as a JSON array parsed item by item. Transport and parse failures become integer codes passed to
 * Listener.onError.
 */
package com.galvavel.seetao.model.loaders;

import com.google.gson.Gson;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.UnConfusionable;
import com.galvavel.seetao.model.network.HttpClient;
import com.galvavel.seetao.model.network.UrlBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Loader {

    private static final boolean logEnabled = false;

    private static final String tag = "Loader";

    public static final int defaultPageSize = 20;

    /**
     * networkErrorCode is sent by notifyFailure for any IOException, and emptyResultCode is sent
     * by parseStatus when a reply yields no payload. loginRequiredCode and any other nonzero value
     * are passed on from a reply's errCode.
     */
    public static final int successCode = 0;
    public static final int networkErrorCode = -1;
    public static final int emptyResultCode = -2;
    public static final int loginRequiredCode = 30011;
    public static final int sessionInvalidCode = 70002;
    public static final int sessionExpiredCode = 70006;

    protected static final MediaType textMediaType = MediaType.parse("text/plain");
    protected static final MediaType jpegMediaType = MediaType.parse("image/jpeg");

    /**
     * One Gson instance is shared by every loader for all parsing.
     */
    protected static Gson gson = new Gson();

    private HttpClient httpClient;
    protected UrlBuilder urlBuilder;

    /**
     * Each loader takes the HttpClient singleton and the UrlBuilder it holds, so subclasses can
     * build URLs as soon as they are constructed.
     */
    public Loader() {
        httpClient = HttpClient.getInstance();
        urlBuilder = httpClient.getUrlBuilder();
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public <T> void postText(final String url,
                             final String text,
                             final Listener<T> listener,
                             final Class<T> itemClass) {
        postBody(url, text, listener, itemClass);
    }

    /**
     * loadList and load differ only in the isList flag. loadList expects a top-level JSON array
     * and delivers an ArrayList of itemClass, while load expects one object.
     */
    public <T> void loadList(final String url,
                                      final Listener<ArrayList<T>> listener,
                                      final Class<T> itemClass) {
        fetch(url, listener, itemClass, true);
    }

    public <T> void load(final String url,
                                      final Listener<T> listener,
                                      final Class<T> itemClass) {
        fetch(url, listener, itemClass, false);
    }

    /**
     * Sends text as a text/plain POST body; failures and replies take the same paths as fetch.
     */
    private <T> void postBody(String url,
                                         final String text,
                                         final Listener<T> listener,
                                         final Class<T> itemClass) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(RequestBody.create(textMediaType, text));
        final Request request = builder.build();

        httpClient.execute(request, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                notifyFailure(listener, e);
            }

            @Override
            public void onResponse(String responseText) {
                handleResponse(listener, responseText, itemClass, false);
            }
        });
    }

    /**
     * Builds a multipart form POST in which each params entry becomes a plain field and each files
     * entry an image/jpeg part whose filename is its key; either map may be null. HashMap
     * iteration decides the part order, so that order is not fixed.
     */
    public <T> void uploadFiles(String url,
                                           HashMap<String, String> params,
                                           HashMap<String, File> files,
                                           final Listener<T> listener,
                                           final Class<T> itemClass) {
        MultipartBuilder multi = new MultipartBuilder();
        multi.type(MultipartBuilder.FORM);

        if (params != null) {
            for (String key : params.keySet()) {
                multi.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
            }
        }

        if (files != null) {
            for (String key : files.keySet()) {
                multi.addPart(
                        Headers.of("Content-Disposition",
                                "form-data; name=\"" + key + "\"; filename=\"" + key + "\""),
                        RequestBody.create(jpegMediaType, files.get(key)));
            }
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(multi.build());
        final Request request = builder.build();

        httpClient.execute(request, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                notifyFailure(listener, e);
            }

            @Override
            public void onResponse(String responseText) {
                handleResponse(listener, responseText, itemClass, false);
            }
        });
    }

    /**
     * The IOException itself is dropped, so listeners only see networkErrorCode (-1).
     */
    private <T> void notifyFailure(Listener<T> listener, IOException e) {
        if (listener != null) listener.onError(networkErrorCode);
    }

    <T> void handleResponse(Listener<T> listener, String responseText, Type itemClass, boolean isList) {
        // With a null listener the reply is ignored entirely, without parsing.
        if (listener != null) {
            Status status;
            try {
                // A reply that looks like a JSON object may be an error Status, so errCode is
                // checked first. parseStatus has already called onError when errCode is nonzero,
                // hence the early return. Array replies skip this check.
                if (responseText.startsWith("{")) {
                    status = parseStatus(listener, responseText, false);
                    if (status != null && status.errCode != successCode) {
                        return;
                    }
                }

                // The cast is unchecked: for lists, T is the ArrayList of the item type, matching
                // loadList's listener.
                listener.onResult(!isList ? parseEntity(responseText, itemClass)
                        : (T) parseList(responseText, itemClass));
            } catch (Exception e) {
                // Any exception ends here, whether it comes from Gson, org.json or the listener's
                // own onResult. Example: loadList gets {"errCode":0}; the status check passes, new
                // JSONArray throws, and parseStatus with true reports emptyResultCode (-2).
                parseStatus(listener, responseText, true);
            }
        }
    }

    /**
     * The builder is given no method, so this is a plain GET, used by both load and loadList.
     */
    private <T> void fetch(String url, final Listener<T> listener, final Type type, final boolean isList) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        httpClient.execute(request, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                notifyFailure(listener, e);
            }

            @Override
            public void onResponse(String responseText) {
                handleResponse(listener, responseText, type, isList);
            }
        });
    }

    /**
     * Parses the reply as a Status and reports it. A nonzero errCode goes to onError unchanged,
     * login-required included. errCode 0 is reported as emptyResultCode only when
     * generatesEmptyResultError is set. Text that does not parse as a Status reports
     * emptyResultCode and returns null.
     */
    private Status parseStatus(Listener listener, String responseText, boolean generatesEmptyResultError) {
        try {
            Status status = parseEntity(responseText, Status.class);
            // errCode defaults to 0, so an object with no errCode field counts as success here.
            if (status.errCode == successCode) {
                if (generatesEmptyResultError && listener != null)listener.onError(emptyResultCode);
            } else if (status.errCode == loginRequiredCode) {
                if (listener != null)listener.onError(loginRequiredCode);
            } else {
                if (listener != null)listener.onError(status.errCode);
            }
            return status;
        } catch (Exception e) {
            if (listener != null)listener.onError(emptyResultCode);
            return null;
        }
    }

    /**
     * Entities receive the raw reply text through afterParse after Gson has filled them.
     */
    protected <T> T parseEntity(String responseText, Type itemClass) throws JSONException {
        T t = gson.fromJson(responseText, itemClass);
        if (t instanceof Entity)((Entity)t).afterParse(responseText);
        return t;
    }

    /**
     * Each array element is read back as text and parsed on its own, so Entity items get
     * afterParse with their own text. An empty array gives an empty list, not null.
     */
    protected <T> ArrayList<T> parseList(String responseText, Type itemClass) throws JSONException {
        JSONArray array = new JSONArray(responseText);
        ArrayList<T> list = new ArrayList<T>();
        if (array != null && array.length() > 0) {
            for (int i = 0, N = array.length(); i < N; ++i) {
                list.add(parseEntity(array.getString(i), itemClass));
            }
        }
        return list;
    }

    /**
     * Unlike parseList, this returns null for a null or empty array and skips afterParse.
     */
    public static <T> ArrayList<T> parseArray(JSONArray array,
                                                          Class<T> itemClass) throws JSONException {
        ArrayList<T> list = null;
        if (array != null && array.length() != 0) {
            list = new ArrayList<T>();
            for (int i = 0, N = array.length(); i < N; ++i) {
                String text = array.getString(i);
                list.add(gson.fromJson(text, itemClass));
            }
        }
        return list;
    }

    /**
     * Reply envelope used both for error checks and as the result of simple actions;
     * ReviewPostStatus extends it with an id.
     */
    public static class Status implements UnConfusionable {
        public int errCode = 0;
        public String errDescription;
        /**
         * success keeps the sentinel -2 unless the reply sets it, so isSuccess only tells whether
         * the field arrived with another value.
         */
        public int success = -2;

        public boolean isSuccess() {
            return success != -2;
        }
    }

    public interface Listener<T> {
        void onResult(T result);
        void onError(int errId);
    }

    /**
     * Forwards both callbacks to an optional delegate. Subclasses override one callback, do their
     * own work, then call super to pass it on.
     */
    public static abstract class WrapperListener<T> implements Listener<T> {
        protected Listener<T> delegate;
        public WrapperListener(Listener<T> delegate) {
            this.delegate = delegate;
        }
        @Override
        public void onResult(T result) {
            if (delegate != null)delegate.onResult(result);
        }

        @Override
        public void onError(int errId) {
            if (delegate != null)delegate.onError(errId);
        }
    }
}
