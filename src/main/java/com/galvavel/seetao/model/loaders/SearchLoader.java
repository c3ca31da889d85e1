/*
 * Runs searches, autocomplete suggestions and a cached hot-words list. Search replies parse into
 * SearchResult, whose hasMore checks compare list sizes with the page size of 20. Hot words live
 * in a static cache that getHotWords fills lazily from ObjectStore. refreshHotWords fetches only
 * when that cache is empty or older than an hour, then replaces it, stamps it and saves it.
 */
package com.galvavel.seetao.model.loaders;

import android.os.Handler;

import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.entities.UnConfusionable;
import com.galvavel.seetao.model.store.ObjectStore;

import java.util.ArrayList;
import java.util.Random;

public class SearchLoader extends Loader {

    public static final int pageSize = 20;

    public static final int scopeAll = 0;
    public static final int scopeItemsOnly = 1;
    public static final int scopeStillsOnly = 2;

    private static final String hotWordsKey = "HotWords";

    public void search(String query, Listener<SearchResult> listener) {
        searchPaged(query, 0, listener, scopeAll);
    }

    public void searchPaged(String query, int pageIndex, Listener<SearchResult> listener, int scope) {
        // scopeAll sends "3|2", scopeItemsOnly sends "3", and every other scope value sends "2".
        String contentTypesValue = scope == scopeAll ? (Integer.toString(3) + "|" + Integer.toString(2))
                : scope == scopeItemsOnly ? Integer.toString(3) : Integer.toString(2);
        String url = urlBuilder.getSearchUrl(query, pageIndex, pageSize, contentTypesValue);
        load(url, listener, SearchResult.class);
    }

    public void loadSuggestions(String query, Listener<ArrayList<String>> listener) {
        String url = urlBuilder.getAutoCompleteUrl(query);
        loadList(url, listener, String.class);
    }

    public static class SearchResult implements UnConfusionable {
        public ArrayList<PlayItem> items;
        public ArrayList<Still> stills;
        public ArrayList<String> participles;

        public boolean hasStills() {
            return stills != null && stills.size() > 0;
        }

        public boolean hasItems() {
            return items != null && items.size() > 0;
        }

        /**
         * A full page suggests there is more: 20 stills gives true, 19 gives false.
         */
        public boolean hasMoreStill() {
            return stills != null && stills.size() >= pageSize;
        }

        public boolean hasMoreItem() {
            return items != null && items.size() >= pageSize;
        }
    }

    public static class HotWordsResult implements UnConfusionable {
        public ArrayList<String> hotWords;
        /**
         * refreshHotWords sets this when a fetch succeeds, and it is saved with the result through
         * ObjectStore.
         */
        long lastUpdate;
    }

    static HotWordsResult hotWordsCache;

    void loadHotWords(final Listener<HotWordsResult> listener) {
        String url = urlBuilder.getHotWordsUrl();
        load(url, listener, HotWordsResult.class);
    }

    /**
     * Returns null when neither the cache nor the store holds a result.
     */
    public static ArrayList<String> getHotWords() {
        if (hotWordsCache == null) {
            hotWordsCache = ObjectStore.load(hotWordsKey, HotWordsResult.class);
        }
        return hotWordsCache == null ? null : hotWordsCache.hotWords;
    }

    public static void scheduleHotWordsRefresh() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        Handler handler = new Handler();
        // The % operator keeps the sign of nextLong, so the delay ranges from -4999 to 4999 ms,
        // and a negative delay makes the refresh due at once.
        long delay = new Random().nextLong() % 5000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHotWords();
            }
        }, delay);
    }

    public static void refreshHotWords() {
        // Example: a cache stamped 3,600,001 ms ago exceeds 3600 * 1000 and is fetched again; so
        // is a null or empty list.
        boolean needRefresh = hotWordsCache == null || hotWordsCache.hotWords == null
                || hotWordsCache.hotWords.size() == 0 || (System.currentTimeMillis() - hotWordsCache.lastUpdate > 3600 * 1000);
        if (needRefresh) {
            SearchLoader l = new SearchLoader();
            l.loadHotWords(new Listener<HotWordsResult>() {

                @Override
                public void onResult(HotWordsResult result) {
                    hotWordsCache = result;
                    hotWordsCache.lastUpdate = System.currentTimeMillis();
                    ObjectStore.save(hotWordsKey, hotWordsCache);
                }

                // Errors leave the old cache in place.
                public void onError(int errId) {
                }
            });
        }
    }


}
