/*
 * Sticky-header list view that adds pull-to-refresh, load-more and empty-state behaviour by
 * forwarding calls to a ListIMPL helper built in init. Lifecycle, measure, adapter, header and
 * footer calls reach the library superclass first and then the helper; saved state is wrapped by
 * the helper around the superclass state. The scroll metrics the interfaces ask for are read from
 * the wrapped inner list by calling View's protected compute methods through reflection, falling
 * back to this view's own values on failure. Reflection also replaces the scrollbar thumb drawable
 * and can draw the library's private mHeader view on request.
 */
package com.galvavel.seetao.ui.base.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.galvavel.seetao.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView implements
    ListContainer.ListViewInterface, ListIMPL.ListViewInterface {
  private static final String TAG = "MyStickyListHeadersListView";
  private ListIMPL listImpl;
  private android.widget.ListView wrappedList;
  private boolean drawEmptyView = false;
  /**
   * These three methods are resolved once in init; if lookup fails they stay null, invoke then
   * throws, and the getters fall back to this view's values.
   */
  private Method computeRangeMethod;
  private Method computeExtentMethod;
  private Method computeOffsetMethod;

  public StickyListHeadersListView(Context context) {
    super(context);
    init(null);
  }

  public StickyListHeadersListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    // Runs before listImpl exists and changes the thumb of the wrapped list's scrollbar, not this
    // view's.
    setVerticalThumbDrawable(getResources().getDrawable(R.drawable.vertical_scrollbar));
    listImpl = new ListIMPL(this, attrs);
    wrappedList = getWrappedList();

    // The scroll metrics of the wrapped list are read through reflection
    try {
      // getDeclaredMethod on View finds the protected methods, and setAccessible lets them be
      // invoked on the wrapped list from this class.
      computeRangeMethod = View.class.getDeclaredMethod("computeVerticalScrollRange");
      computeRangeMethod.setAccessible(true);
      computeExtentMethod = View.class.getDeclaredMethod("computeVerticalScrollExtent");
      computeExtentMethod.setAccessible(true);
      computeOffsetMethod = View.class.getDeclaredMethod("computeVerticalScrollOffset");
      computeOffsetMethod.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setupListView() {
    listImpl.setupListView();
  }


  /**
   * @param drawable
   */
  public void setVerticalThumbDrawable(Drawable drawable) {
    try {
      // 通过反射获取View中的mScrollCache对象
      Field f = View.class.getDeclaredField("mScrollCache");
      f.setAccessible(true);
      // The scroll cache is read from the wrapped list; if it is null the next step throws and the
      // exception is only printed.
      Object scrollabilityCache = f.get(getWrappedList());
      f = scrollabilityCache.getClass().getDeclaredField("scrollBar");
      f.setAccessible(true);
      Object scrollBar = f.get(scrollabilityCache);
      // Any missing field or method along this chain leaves the thumb unchanged.
      Method m = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
      m.setAccessible(true);
      m.invoke(scrollBar, drawable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    listImpl.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    listImpl.onDetachedFromWindow();
  }

  public void refresh() {
    listImpl.refresh();
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    // Only ListOnScrollListenerWrapper instances reach the superclass; any other listener throws,
    // so callers use registerOnScrollListener.
    if (!(listener instanceof ListOnScrollListenerWrapper)) {
      throw new RuntimeException("setOnScrollListener() is not support please use registerOnScrollListener instead");
    } else {
      super.setOnScrollListener(listener);
    }
  }

  public void registerOnScrollListener(AbsListView.OnScrollListener listener) {
    listImpl.registerOnScrollListener(listener);
  }

  public void unregisterOnScrollListener(AbsListView.OnScrollListener listener) {
    listImpl.unregisterOnScrollListener(listener);
  }

  @Override
  public void setAdapter(StickyListHeadersAdapter adapter) {
    // The superclass gets the adapter before the helper does.
    super.setAdapter(adapter);
    listImpl.setAdapter(adapter);
  }

  @Override
  public void setLoadMoreMode(int loadMoreMode) {
    listImpl.setLoadMoreMode(loadMoreMode);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The helper measures after the superclass, so it sees this view's measured size.
    listImpl.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void enableLoadMoreView() {
    listImpl.enableLoadMoreView(getWrappedList());
  }

  @Override
  public void setHasMore(boolean hasMore) {
    listImpl.setHasMore(hasMore);
  }

  @Override
  public void finishRefresh() {
    listImpl.finishRefresh();
  }

  public int getMoreMode() {
    return listImpl.getLoadMoreMode();
  }

  public void setMoreMode(int mode) {
    listImpl.setLoadMoreMode(mode);
  }

  @Override
  public void setOnLoadMoreListener(ListView.OnLoadMoreListener listener) {
    listImpl.setOnLoadMoreListener(listener);
  }

  @Override
  public void setLoadingMore(boolean loading) {
    listImpl.setLoadingMore(loading);
  }

  @Override
  public int getLoadMoreMode() {
    return listImpl.getLoadMoreMode();
  }

  @Override
  public void setRefreshing(boolean refreshing) {
    listImpl.setRefreshing(refreshing);
  }

  @Override
  public int getItemCount() {
    // Returns the wrapped list's vertical scroll range, not an adapter count; on any failure it
    // uses this view's range instead.
    int range = 0;
    try {
      range = (Integer) computeRangeMethod.invoke(wrappedList);
    } catch (Exception e) {
      e.printStackTrace();
      range = super.computeVerticalScrollRange();
    }
    return range;
  }

  @Override
  public int getVisibleItemCount() {
    int extent = 0;
    try {
      // Returns the wrapped list's vertical scroll extent, falling back to this view's extent on
      // failure.
      extent = (Integer) computeExtentMethod.invoke(wrappedList);
    } catch (Exception e) {
      e.printStackTrace();
      extent = super.computeVerticalScrollExtent();
    }
    return extent;
  }

  @Override
  public int getFirstVisiblePosition2() {
    int offset = 0;
    try {
      // Returns the wrapped list's vertical scroll offset, falling back to this view's offset on
      // failure.
      offset = (Integer) computeOffsetMethod.invoke(wrappedList);
    } catch (Exception e) {
      e.printStackTrace();
      offset = super.computeVerticalScrollOffset();
    }
    return offset;
  }


  @Override
  public void scrollToTop() {
    // When far down, jumps to position 5 first so the smooth scroll covers at most five rows;
    // first visible 40 jumps to 5, then scrolls to 0.
    if (getFirstVisiblePosition() > 5) {
      setSelection(5);
    }
    smoothScrollToPosition(0);
  }

  @Override
  public void setOnRefreshListener(ListView.OnRefreshListener listener) {
    listImpl.setOnRefreshListener(listener);
  }

  public void stopRefresh() {
    listImpl.finishRefresh();
  }


  public void setEmptyContentView(View emptyContentView) {
    listImpl.setEmptyContentView(emptyContentView);
  }

  public void setEmptyNetworkErrorView(View emptyNetworkErrorView) {
    listImpl.setEmptyNetworkErrorView(emptyNetworkErrorView);
  }


  @Override
  public void addHeaderView(View v, Object data, boolean isSelectable) {
    super.addHeaderView(v, data, isSelectable);
    listImpl.addHeaderView(v, data, isSelectable);
  }

  @Override
  public void addFooterView(View v, Object data, boolean isSelectable) {
    super.addFooterView(v, data, isSelectable);
    listImpl.addFooterView(v, data, isSelectable);
  }

  @Override
  public void removeHeaderView(View v) {
    super.removeHeaderView(v);
    listImpl.removeHeaderView(v);
  }

  @Override
  public void removeFooterView(View v) {
    super.removeFooterView(v);
    listImpl.removeFooterView(v);
  }

  @Override
  public void smoothScrollToPosition(final int position) {
    // Posted to the message queue, so scrolling starts after pending layout and this call returns
    // before it begins.
    post(new Runnable() {
      @Override
      public void run() {
        StickyListHeadersListView.super.smoothScrollToPosition(position);
      }
    });
  }

  @Override
  public void smoothScrollToPositionFromTop(final int position, final int offset) {
    // Also posted, with the same timing as smoothScrollToPosition.
    post(new Runnable() {
      @Override
      public void run() {
        StickyListHeadersListView.super.smoothScrollToPositionFromTop(position, offset);
      }
    });
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // The helper wraps the superclass state in its own saved state.
    return listImpl.onSaveInstanceState(superState);
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The superclass part is taken out of the helper's wrapper before the superclass restores it;
    // the helper then reads the full state.
    Parcelable savedState = listImpl.getSuperState(state);
    super.onRestoreInstanceState(savedState);
    listImpl.onRestoreInstanceState(state);
  }


  /**
   * Draws the library's reflected view once more on the next frame.
   */
  public void requestEmptyViewDraw() {
    // The flag holds for one frame; dispatchDraw clears it after drawing.
    drawEmptyView = true;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Draws the View held in the library field "mHeader" after normal drawing for this frame only.
    // Failures are ignored, and the flag is reset either way.
    if (drawEmptyView) {
      super.dispatchDraw(canvas);
      try {
        // The field is private to the library class, so it is looked up there and opened with
        // setAccessible.
        Field emptyViewField = se.emilsjolander.stickylistheaders.StickyListHeadersListView.class
            .getDeclaredField("mHeader");
        emptyViewField.setAccessible(true);
        View empty = (View) emptyViewField.get(this);
        if (empty != null) {
          drawChild(canvas, empty, getDrawingTime());
        }
      } catch (Exception ignore) {
      }
      drawEmptyView = false;
    } else {
      super.dispatchDraw(canvas);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // The helper is told after the superclass handles the focus change.
    listImpl.onWindowFocusChanged(hasWindowFocus);
  }

  /**
   * 设置loadmore的显隐
   *
   * @param isHide
   */
  public void setLoadMoreViewVisibile(boolean isHide) {
    listImpl.setLoadMoreViewVisible(isHide);
  }

  public void hideLoadMore() {
    listImpl.hideLoadMore();
  }
}
