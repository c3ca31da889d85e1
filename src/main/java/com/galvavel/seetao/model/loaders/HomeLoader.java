/*
 * Fetches the home screen data in pages of 20 as one JSON object, mapped by Gson into
 * HomeRecommendedItemHolder with a banner list and a list of materials.
 */
package com.galvavel.seetao.model.loaders;

import com.google.gson.annotations.SerializedName;
import com.galvavel.seetao.model.entities.RecommendedItem;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.entities.UnConfusionable;

import java.util.ArrayList;

public class HomeLoader extends Loader {

    public static final int pageSize = 20;

    /**
     * Takes the listener first and the page token second, unlike most loaders here.
     */
    public void loadHome(Listener<HomeRecommendedItemHolder> listener, String nextPageToken) {
        String url = urlBuilder.getMainProgramListUrl(nextPageToken, pageSize);
        load(url, listener, HomeRecommendedItemHolder.class);
    }

    public static class HomeRecommendedItemHolder implements UnConfusionable {
        public long materialUpdateTime;
        public ArrayList<RecommendedItem> banner;
        /**
         * Gson fills this list from the reply's materials key.
         */
        @SerializedName("materials")
        public ArrayList<H2Element> h2Elements;
    }

    public static class H2Element implements UnConfusionable {
        public String url;
        public String id;
        public String imageUrl;
        public Still still;
        public int linkType;
    }
}
