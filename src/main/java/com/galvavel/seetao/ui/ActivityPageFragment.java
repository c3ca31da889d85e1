/*
 * Shows a paged list of Activity entries that ActivityLoader fetches page by page, and opens each
 * entry's target when it is tapped. onCreate starts the first load before any view exists.
 * onCreateView then binds the adapter to the shared activities list and connects pull-to-refresh
 * and load-more to loadActivities. The loading flag lets only one request run at a time.
 * ActivitiesLoadListener clears it when the request ends, merges the page into activities and
 * updates the views only if they still exist.
 */
package com.galvavel.seetao.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Activity;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.loaders.ActivityLoader;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.views.ActivityListItemView;
import com.galvavel.seetao.ui.web.WebPageFragment;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;

public class ActivityPageFragment extends PageFragment {

    @InjectView(R.id.list_container)
    ListContainer mListContainer;

    @InjectView(R.id.list_view)
    ListView mListView;

    private ActivityLoader loader;
    /**
     * Set to true in loadActivities, and set back to false by both ActivitiesLoadListener
     * callbacks.
     */
    boolean loading = false;
    SimpleListAdapter<ActivityListItemView, Activity> adapter;
    /**
     * Holds the loaded items. A refresh replaces this with the new result list, and a load-more
     * appends to it.
     */
    ArrayList<Activity> activities;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new ActivityLoader();
        activities = new ArrayList<>();

        // Loading starts before the view exists, so onCreateView must show any data or loading
        // state that is already present.
        loadActivities(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        ButterKnife.inject(this, view);

        mListView.enableLoadMoreView();
        // A spacer footer the height of bottom_bar_height is added after the last row.
        mListView.addFooterView(ViewHelper.createSpacerViewFromResource(getActivity(), R.dimen.bottom_bar_height));

        adapter = new SimpleListAdapter<>(R.layout.listitem_activity);
        adapter.setItems(activities);
        adapter.setOnItemClickListener(new ActivityClickListener(this));
        mListView.setAdapter(adapter);

        mListContainer.setOnRefreshListener(new RefreshListener(this));
        mListContainer.setOnLoadMoreListener(new LoadMoreListener(this));
        // Shows the spinner for a load that started in onCreate before the container existed.
        mListContainer.setRefreshing(loading);
        mListContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);

        return view;
    }

    /**
     * Pages by id: a refresh or an empty list asks from "0", and a load-more asks after the id of
     * the last item held. For example, with 20 items whose last id is "57", the next request uses
     * "57".
     */
    void loadActivities(final boolean refresh) {
        // A call made while a request is running is dropped, not queued. So a refresh during a
        // load-more is ignored.
        if (loading) {
            return;
        }
        loading = true;

        String lastId;
        if (refresh || activities.size() == 0) {
            lastId = "0";
        } else {
            lastId = activities.get(activities.size() - 1).id;
        }

        // The container is null on the first call from onCreate, because views are injected later,
        // in onCreateView.
        if (mListContainer != null) {
            mListContainer.setRefreshing(true);
        }

        // The activity is captured now, so the error toast has a context even if the fragment
        // changes state before the result arrives.
        FragmentActivity activity = getActivity();
        loader.loadActivities(lastId, new ActivitiesLoadListener(this, refresh, activity));
    }

    public void onActivityClick(Activity activity) {
        // Web targets open in WebPageFragment with the entry's options, and vote targets open
        // VotePageFragment.
        if (activity.targetType == Entity.TYPE_WEB) {
            WebPageFragment.openWithOptions(getActivity(), activity.targetUrl, activity.imageUrl, false, activity.isFullScreen);
        } else if (activity.targetType == Entity.TYPE_VOTE) {
            VotePageFragment.open(getActivity(), activity.targetId);
        } else {
            // Other target types are not supported by this version.
            Toast.makeText(getActivity(), R.string.not_support_version, Toast.LENGTH_SHORT).show();
            // Unknown target types show a toast and then open the base URL with the entry's image.
            WebPageFragment.open(getActivity(), AppUtils.getBaseUrl(), activity.imageUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load listener checks this field for null, so a result that arrives after the view is
        // gone updates only the data.
        adapter = null;
    }

    static class ActivityClickListener implements SimpleListAdapter.OnItemClickListener {
        final ActivityPageFragment fragment;

        ActivityClickListener(ActivityPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(SimpleListAdapter adapter, View view, int position) {
            // Reads the item from the fragment's adapter, not from the adapter argument.
            Activity activity = (Activity) fragment.adapter.getItem(position);
            fragment.onActivityClick(activity);
        }
    }

    static class RefreshListener implements ListView.OnRefreshListener {
        final ActivityPageFragment fragment;

        RefreshListener(ActivityPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh(View view) {
            fragment.loadActivities(true);
        }
    }

    static class LoadMoreListener implements ListView.OnLoadMoreListener {
        final ActivityPageFragment fragment;

        LoadMoreListener(ActivityPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadMore(View view) {
            fragment.loadActivities(false);
        }
    }

    static class ActivitiesLoadListener implements Loader.Listener<ArrayList<Activity>> {
        final ActivityPageFragment fragment;
        final android.app.Activity activity;
        final boolean refresh;

        ActivitiesLoadListener(ActivityPageFragment fragment, boolean refresh, android.app.Activity activity) {
            this.fragment = fragment;
            this.refresh = refresh;
            this.activity = activity;
        }

        @Override
        public void onError(int statusCode) {
            // Checks the container only, and assumes the list view exists whenever the container
            // does, since both are injected together.
            if (fragment.mListContainer != null) {
                fragment.mListContainer.setRefreshing(false);
                fragment.mListView.onLoadMoreFailed();
            }
            // Clearing the flag here lets the next refresh or load-more request run after a
            // failure.
            fragment.loading = false;
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(ArrayList<Activity> result) {
            if (fragment.mListContainer != null) {
                fragment.mListContainer.setRefreshing(false);
                // A full page means more may follow: 20 or more items enable load-more, and 15
                // disable it.
                fragment.mListContainer.setHasMore(result.size() >= 20);
            }
            if (refresh) {
                // The old list is emptied, and then the fragment's reference is pointed at the
                // result list, which the adapter receives below.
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
}
