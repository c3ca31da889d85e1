package com.galvavel.seetao.ui;

import android.view.View;

import com.galvavel.seetao.ui.base.list.ListView;

class ActivityPageFragment$2 implements ListView.OnRefreshListener {
    final ActivityPageFragment fragment;

    ActivityPageFragment$2(ActivityPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(View view) {
        // Pull to refresh reloads from the start and replaces the loaded list.
        fragment.loadActivities(true);
    }
}
