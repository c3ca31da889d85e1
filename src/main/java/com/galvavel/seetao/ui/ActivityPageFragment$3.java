package com.galvavel.seetao.ui;

import android.view.View;

import com.galvavel.seetao.ui.base.list.ListView;

class ActivityPageFragment$3 implements ListView.OnLoadMoreListener {
    final ActivityPageFragment fragment;

    ActivityPageFragment$3(ActivityPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(View view) {
        // Load more fetches the page after the last loaded id and appends it.
        fragment.loadActivities(false);
    }
}
