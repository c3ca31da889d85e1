/*
 * Holds the list behaviour that both list view classes delegate to: the host forwards its
 * lifecycle, adapter and footer calls here. It installs one scroll-listener wrapper as the host's
 * only OnScrollListener, and other listeners are registered into that wrapper. loadMoreMode is the
 * single source of the footer's mode: it is mirrored into the footer when there is one, and it is
 * read by the empty views. setHasMore, setLoadingMore, onLoadMoreFailed and the footer tap are the
 * calls that change it. The adapter is observed only while the host is attached, so the empty
 * views follow data changes. loadMoreMode alone survives a save and restore of the instance state.
 */
package com.galvavel.seetao.ui.base.list;

import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.galvavel.seetao.ui.widgets.LoadMoreView;

/**
 * What ListView and StickyListHeadersListView share: the scroll-listener fan-out, the load-more
 * footer and its modes (LoadMoreView.MODE_*), the refresh state and the empty views.
 */
public class ListIMPL {

    /**
     * What ListIMPL and ListContainer call on the list that hosts it.
     */
    public interface ListViewInterface {
        void setOnScrollListener(AbsListView.OnScrollListener listener);

        void addHeaderView(View v, Object data, boolean isSelectable);
    }

    /**
     * The host is also cast to View when the listeners are called, so it must be a View.
     */
    private final ListViewInterface host;
    private ListOnScrollListenerWrapper scrollListenerWrapper;
    private LoadMoreView loadMoreView;
    /**
     * Kept even without a footer, so a footer added later starts in this mode and the empty views
     * can still use it.
     */
    private int loadMoreMode = LoadMoreView.MODE_IDLE;
    /**
     * While true, footer taps are ignored; it is set by refresh and setRefreshing, and cleared by
     * finishRefresh.
     */
    private boolean refreshing;
    private ListView.OnLoadMoreListener loadMoreListener;
    private ListView.OnRefreshListener refreshListener;
    private ListAdapter adapter;
    /**
     * The adapter the observer is actually registered on. It can differ from adapter while
     * detached, and it lets the observer be unregistered from the right object after setAdapter.
     */
    private ListAdapter observedAdapter;
    private boolean attached;
    private View emptyContentView;
    private View emptyNetworkErrorView;

    /**
     * Any data change or invalidation re-checks the empty views.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyViews();
        }

        @Override
        public void onInvalidated() {
            updateEmptyViews();
        }
    };

    public ListIMPL(ListViewInterface host, AttributeSet attrs) {
        this.host = host;
        // Lists outside a ListContainer are never set up by it, so the setup runs here once.
        setupListView();
    }

    public void setupListView() {
        // The guard keeps repeated setup calls from replacing the wrapper and losing the listeners
        // already registered in it.
        if (scrollListenerWrapper == null) {
            scrollListenerWrapper = new ListOnScrollListenerWrapper();
            host.setOnScrollListener(scrollListenerWrapper);
        }
    }

    public void registerOnScrollListener(AbsListView.OnScrollListener listener) {
        // Relies on the wrapper the constructor created.
        scrollListenerWrapper.addListener(listener);
    }

    public void unregisterOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListenerWrapper.removeListener(listener);
    }

    public void onAttachedToWindow() {
        attached = true;
        // Registration lasts only while attached; onDetachedFromWindow removes it again.
        observeAdapter();
    }

    public void onDetachedFromWindow() {
        attached = false;
        stopObservingAdapter();
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing here depends on the host's size.
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Nothing here depends on the window focus.
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, or it would keep calling updateEmptyViews after
        // being replaced.
        stopObservingAdapter();
        this.adapter = adapter;
        if (attached) {
            observeAdapter();
        }
        // The new adapter may be null or empty, so the empty views are updated at once.
        updateEmptyViews();
    }

    private void observeAdapter() {
        // Android's data-set observable throws when the same observer is registered twice, so
        // nothing is registered while an adapter is already observed.
        if (adapter != null && observedAdapter == null) {
            adapter.registerDataSetObserver(dataSetObserver);
            observedAdapter = adapter;
        }
    }

    private void stopObservingAdapter() {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
    }

    /**
     * Adds the load-more footer to the given list (the wrapped list of a sticky list) once. A tap
     * on it asks the OnLoadMoreListener for the next page and shows "loading" until the page
     * reports back through setHasMore, setLoadingMore or onLoadMoreFailed.
     */
    public void enableLoadMoreView(android.widget.ListView list) {
        if (loadMoreView != null) {
            return;
        }
        loadMoreView = LoadMoreView.inflateFrom(list.getContext(), list);
        // Added as non-selectable, so the list's item handling does not treat the footer as a row.
        list.addFooterView(loadMoreView, null, false);
        // Applies any mode set before the footer existed.
        loadMoreView.setMode(loadMoreMode);
        loadMoreView.setOnLoadMoreListener(new LoadMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreView view) {
                // A tap while a page or a refresh is loading would ask for the same page again.
                if (loadMoreMode == LoadMoreView.MODE_LOADING || refreshing) {
                    return;
                }
                // An adapter that implements LoadMoreViewConfig can turn off loading more.
                if (adapter instanceof LoadMoreView.LoadMoreViewConfig
                        && !((LoadMoreView.LoadMoreViewConfig) adapter).isLoadMoreEnabled()) {
                    return;
                }
                // The mode is set before the listener runs, so a repeated tap is ignored, and a
                // listener that reports back at once leaves its own mode in place.
                setLoadMoreMode(LoadMoreView.MODE_LOADING);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore((View) host);
                }
            }
        });
    }

    public void setLoadMoreMode(int mode) {
        loadMoreMode = mode;
        if (loadMoreView != null) {
            loadMoreView.setMode(mode);
        }
        // The empty views depend on whether the mode is FAILED.
        updateEmptyViews();
    }

    public int getLoadMoreMode() {
        return loadMoreMode;
    }

    public void setHasMore(boolean hasMore) {
        // Example: true gives MODE_IDLE, and false gives MODE_NO_MORE.
        setLoadMoreMode(hasMore ? LoadMoreView.MODE_IDLE : LoadMoreView.MODE_NO_MORE);
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            setLoadMoreMode(LoadMoreView.MODE_LOADING);
        } else if (loadMoreMode == LoadMoreView.MODE_LOADING) {
            setLoadMoreMode(LoadMoreView.MODE_IDLE);
        }
    }

    public void onLoadMoreFailed() {
        setLoadMoreMode(LoadMoreView.MODE_FAILED);
    }

    public void setOnLoadMoreListener(ListView.OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshListener(ListView.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Sets only the flag; the refresh listener is not called.
        this.refreshing = refreshing;
    }

    public void refresh() {
        // Set before the listener runs, so footer taps made during the refresh are ignored.
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh((View) host);
        }
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void setLoadMoreViewVisible(boolean visible) {
        if (loadMoreView != null) {
            // GONE, so the hidden footer takes no space.
            loadMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideLoadMore() {
        setLoadMoreViewVisible(false);
    }

    public void setEmptyContentView(View view) {
        emptyContentView = view;
        updateEmptyViews();
    }

    public void setEmptyNetworkErrorView(View view) {
        emptyNetworkErrorView = view;
        updateEmptyViews();
    }

    /**
     * While the adapter is empty, the network view shows after a failed load and the content view
     * otherwise.
     */
    private void updateEmptyViews() {
        // Example: a null adapter with mode FAILED shows the network view and hides the content
        // view; with a non-empty adapter both are hidden.
        boolean empty = adapter == null || adapter.isEmpty();
        boolean failed = loadMoreMode == LoadMoreView.MODE_FAILED;
        if (emptyContentView != null) {
            emptyContentView.setVisibility(empty && !failed ? View.VISIBLE : View.GONE);
        }
        if (emptyNetworkErrorView != null) {
            emptyNetworkErrorView.setVisibility(empty && failed ? View.VISIBLE : View.GONE);
        }
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // The host list keeps its own headers.
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        // The host list keeps its own footers.
    }

    public void removeHeaderView(View v) {
        // The host list keeps its own headers.
    }

    public void removeFooterView(View v) {
        // Forgetting the footer lets enableLoadMoreView add a new one; the host list removes the
        // view itself.
        if (v == loadMoreView) {
            loadMoreView = null;
        }
    }

    public Parcelable onSaveInstanceState(Parcelable superState) {
        // Only the load-more mode is saved; the refresh flag and the adapter are not.
        SavedState state = new SavedState(superState);
        state.loadMoreMode = loadMoreMode;
        return state;
    }

    public Parcelable getSuperState(Parcelable state) {
        // Unwraps the host's own state for its super call; a state of any other type passes
        // through unchanged.
        return state instanceof SavedState ? ((SavedState) state).getSuperState() : state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            // Goes through setLoadMoreMode, so the footer and the empty views follow the restored
            // mode.
            setLoadMoreMode(((SavedState) state).loadMoreMode);
        }
    }

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int loadMoreMode;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read in the order it was written: the super state first, then the mode.
            loadMoreMode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(loadMoreMode);
        }
    }
}
