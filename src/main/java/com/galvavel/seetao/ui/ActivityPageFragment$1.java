package com.galvavel.seetao.ui;

import android.view.View;

import com.galvavel.seetao.model.entities.Activity;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;

class ActivityPageFragment$1 implements SimpleListAdapter.OnItemClickListener {
    final ActivityPageFragment fragment;

    ActivityPageFragment$1(ActivityPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(SimpleListAdapter adapter, View view, int position) {
        // Reads the item from the fragment's current adapter, not from the adapter argument.
        // Position indexes that adapter's items.
        Activity activity = (Activity) fragment.adapter.getItem(position);
        fragment.onActivityClick(activity);
    }
}
