package com.galvavel.seetao.ui.base.list;

import android.widget.AbsListView;

import java.util.ArrayList;

/**
 * The one scroll listener a list holds. It hands every scroll event on to each listener registered
 * through ListIMPL, so the container and the list itself can both listen.
 */
public class ListOnScrollListenerWrapper implements AbsListView.OnScrollListener {
    private final ArrayList<AbsListView.OnScrollListener> listeners =
            new ArrayList<AbsListView.OnScrollListener>();

    void addListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    void removeListener(AbsListView.OnScrollListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
