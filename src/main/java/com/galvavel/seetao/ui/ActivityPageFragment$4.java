package com.galvavel.seetao.ui;

import android.widget.Toast;

import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Activity;
import com.galvavel.seetao.model.loaders.Loader;

import java.util.ArrayList;

/**
 * Completes one loadActivities call; refresh decides whether results replace or extend the list.
 */
class ActivityPageFragment$4 implements Loader.Listener<ArrayList<Activity>> {
    final ActivityPageFragment fragment;
    final android.app.Activity activity;
    final boolean refresh;

    ActivityPageFragment$4(ActivityPageFragment fragment, boolean refresh, android.app.Activity activity) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.activity = activity;
    }

    @Override
    public void onError(int statusCode) {
        // Views are touched only while mListContainer is bound.
        if (fragment.mListContainer != null) {
            fragment.mListContainer.setRefreshing(false);
            fragment.mListView.onLoadMoreFailed();
        }
        // loading is cleared on both the error and success paths.
        fragment.loading = false;
        Toast.makeText(activity, R.string.network_error, 0).show();
    }

    @Override
    public void onResult(ArrayList<Activity> result) {
        if (fragment.mListContainer != null) {
            fragment.mListContainer.setRefreshing(false);
            // A full page of 20 or more keeps load-more on; a page of 19 turns it off.
            fragment.mListContainer.setHasMore(result.size() >= 20);
        }
        // On refresh the result list itself becomes the data, and the adapter is then pointed at
        // it.
        if (refresh) {
            fragment.activities.clear();
            fragment.activities = result;
        } else {
            fragment.activities.addAll(result);
        }
        // adapter is null after the fragment's onDestroyView(), and then only the data is updated.
        if (fragment.adapter != null) {
            fragment.adapter.setItems(fragment.activities);
        }
        fragment.loading = false;
    }
}
