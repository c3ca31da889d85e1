/*
 * Adapts a base swipe-to-refresh layout so that a sticky-header list given through setView decides
 * whether a pull may start. Setup installs an empty refresh listener and posts the colour scheme
 * to run later on the view's queue. While refreshing, the layout disables itself.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.BaseSwipeRefreshLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * SwipeRefreshLayout which can be used with StickyListHeaderListView
 *
 */
public class SwipeRefreshLayout extends BaseSwipeRefreshLayout {

    private StickyListHeadersListView listView;

    public SwipeRefreshLayout(Context context) {
        super(context);
        setupListeners();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public void setView(StickyListHeadersListView listView) {
        this.listView = listView;
    }

    private void setupListeners() {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                setColorSchemeResources(R.color.refresh_layout_color_1,
                        R.color.refresh_layout_color_2, R.color.refresh_layout_color_3,
                        R.color.refresh_layout_color_4);
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        if (listView != null) {
            // The list counts as scrolled when its first visible position is past 0 or its first
            // child's top is above 0; an empty list never blocks the pull.
            return listView.getListChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 || listView.getListChildAt(0).getTop() < 0);
        } else {
            return super.canChildScrollUp();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Disabling blocks a second pull until setRefreshing(false) enables the layout again.
        setEnabled(!refreshing);
    }

}
