/*
 * Loads one page of activity entries, 20 at a time, from a page token, as a list of Activity
 * objects parsed from a JSON array.
 */
package com.galvavel.seetao.model.loaders;

import com.galvavel.seetao.model.entities.Activity;

import java.util.ArrayList;

public class ActivityLoader extends Loader {

    public static final int pageSize = 20;

    public void loadActivities(String nextPageToken, final Listener<ArrayList<Activity>> listener) {
        String url = urlBuilder.getActivityListUrl(nextPageToken, pageSize);
        loadList(url, listener, Activity.class);
    }
}
