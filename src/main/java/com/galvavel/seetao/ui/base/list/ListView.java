/*
 * Wraps the platform ListView and forwards refresh, load-more, window attach and detach, adapter
 * changes and extra scroll listeners to one ListIMPL built from the same attributes. The
 * ListContainer reads the list's position through three scroll measures. scrollToTop combines a
 * jump with a smooth scroll.
 */
package com.galvavel.seetao.ui.base.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * The app's plain list. Like StickyListHeadersListView it hands refresh, load-more and the
 * scroll listeners to ListIMPL, so a ListContainer drives both lists the same way.
 */
public class ListView extends android.widget.ListView implements
        ListContainer.ListViewInterface, ListIMPL.ListViewInterface {

    public interface OnRefreshListener {
        void onRefresh(View view);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(View view);
    }

    /**
     * Built in both constructors right after super, from this view and the XML attributes, and
     * used by every method below.
     */
    private ListIMPL listImpl;

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listImpl = new ListIMPL(this, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listImpl = new ListIMPL(this, attrs);
    }

    @Override
    public void setupListView() {
        listImpl.setupListView();
    }

    public void registerOnScrollListener(AbsListView.OnScrollListener listener) {
        listImpl.registerOnScrollListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The platform list handles the attach first; ListIMPL is told afterwards.
        listImpl.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listImpl.onDetachedFromWindow();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The platform list gets the adapter first, and then ListIMPL is handed the same adapter.
        super.setAdapter(adapter);
        listImpl.setAdapter(adapter);
    }

    @Override
    public void enableLoadMoreView() {
        // Passes this list itself to ListIMPL as the view to act on.
        listImpl.enableLoadMoreView(this);
    }

    @Override
    public void setLoadMoreMode(int loadMoreMode) {
        listImpl.setLoadMoreMode(loadMoreMode);
    }

    @Override
    public int getLoadMoreMode() {
        return listImpl.getLoadMoreMode();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        listImpl.setHasMore(hasMore);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        listImpl.setLoadingMore(loadingMore);
    }

    public void onLoadMoreFailed() {
        listImpl.onLoadMoreFailed();
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        listImpl.setOnLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        listImpl.setOnRefreshListener(refreshListener);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        listImpl.setRefreshing(refreshing);
    }

    @Override
    public void finishRefresh() {
        listImpl.finishRefresh();
    }

    /**
     * The three scroll measures are the list's scrollbar range, extent and offset, as on the
     * sticky list.
     */
    @Override
    public int getItemCount() {
        return computeVerticalScrollRange();
    }

    @Override
    public int getVisibleItemCount() {
        return computeVerticalScrollExtent();
    }

    @Override
    public int getFirstVisiblePosition2() {
        return computeVerticalScrollOffset();
    }

    @Override
    public void scrollToTop() {
        // Far from the top, the list first jumps to position 5, so the smooth scroll is short.
        if (getFirstVisiblePosition() > 5) {
            // For example, with row 40 first visible, the list jumps to row 5 and then
            // smooth-scrolls over five rows. At row 5 or less there is no jump.
            setSelection(5);
        }
        // Posted so the smooth scroll starts after the layout that the setSelection jump requests,
        // not from the old position.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollToPosition(0);
            }
        });
    }
}
