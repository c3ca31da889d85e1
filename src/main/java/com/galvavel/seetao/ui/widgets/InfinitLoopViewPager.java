/*
 * A ViewPager that loops endlessly by wrapping the caller's adapter in a WrapperAdapter that
 * reports 200 virtual pages once there are two or more real items, maps each virtual index to
 * index % count, starts at the first multiple of count at or above 100 and pulls the index back
 * toward that middle whenever scrolling goes idle. Auto-play posts one shared Runnable every
 * interval ms to advance a page; it stops on dragging, settling, detach or focus loss and restarts
 * on idle, attach or focus gain when autoPlay is set. The caller's page listener receives real
 * positions through an internal listener installed in both constructors, and data changes on the
 * wrapped adapter reach the pager through an observer that refreshes the count, recentres and
 * restarts play.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 这是一个无限循环的 pagers
 *
 * 数据必须至少两项否则无限循环无意义
 */
public class InfinitLoopViewPager extends ViewPager {
    private static final String TAG = "InfinitLoopViewPager";
    private static final int DEFAULT_INTERVAL = 6000;
    /**
     * Centre of the 200-page virtual range, leaving about 100 pages of travel in each direction
     * before an edge; both the start position and the idle recentring are measured against it.
     */
    private static final int CENTER_START_POSITION = 100;

    /**
     * The caller's listener; it only ever sees real positions and is fed by
     * WrapperOnPageScrolledListener.
     */
    private OnPageChangeListener userPageListener = null;
    private int interval = DEFAULT_INTERVAL;
    /**
     * One Runnable instance is reused so that removeCallbacks(nextPlayer) can cancel whatever post
     * is pending.
     */
    private NextPlayer nextPlayer = new NextPlayer();
    /**
     * True while a post is pending or about to be rescheduled; it keeps startAutoPlay from queuing
     * a second chain of posts.
     */
    private boolean isPlaying = false;
    private boolean autoPlay = true;

    private WrapperAdapter wrapperAdapter = null;
    private PagerAdapter adapter = null;

    public InfinitLoopViewPager(Context context) {
        super(context);
        initListener();
    }

    public InfinitLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private void initListener() {
        // super is called because the override below only stores the caller's listener, so this
        // internal wrapper is the one ViewPager itself invokes.
        super.setOnPageChangeListener(new WrapperOnPageScrolledListener());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
        if (wrapperAdapter != null) {
            // Re-adds the observer that onDetachedFromWindow removed, so adapter changes made
            // while detached are picked up; it does nothing if the observer is still registered.
            wrapperAdapter.registerObserver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
        // Takes ViewPager's own observer off the wrapper adapter, which super.getAdapter() returns
        // here, before the wrapper's observer is removed from the caller's adapter.
        clearAdapterObserver();
        if (wrapperAdapter != null) {
            wrapperAdapter.unregisterObserver();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (autoPlay) {
                Log.d(TAG, "start auto-play on window focus");
                startAutoPlay();
            }
        } else {
            Log.d(TAG, "pause auto-play on window lose focus");
            stopAutoPlay();
        }
    }

    // 通过反射解除 ViewPager 内部在 adapter 上注册的 DataSetObserver
    void clearAdapterObserver() {
        // Any reflection failure is printed and swallowed, so detaching never throws from here;
        // the field is set to null afterwards so the pager keeps no reference to the removed
        // observer.
        if (super.getAdapter() != null) {
            try {
                Field observerField = ViewPager.class.getDeclaredField("mObserver");
                observerField.setAccessible(true);
                DataSetObserver observer = (DataSetObserver) observerField.get(InfinitLoopViewPager.this);
                if (observer != null) {
                    super.getAdapter().unregisterDataSetObserver(observer);
                }
                observerField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // super is deliberately not called; the internal listener installed in the constructor
        // stays in place and forwards to this one.
        this.userPageListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (wrapperAdapter != null) {
            // Detaches the old wrapper from the old adapter, so that adapter no longer triggers
            // resets on this pager.
            wrapperAdapter.unregisterObserver();
        }
        this.adapter = adapter;
        // Stopping first means no pending advance runs against the old page count; play only
        // restarts for a non-null adapter.
        stopAutoPlay();
        if (this.adapter == null) {
            super.setAdapter(null);
            wrapperAdapter = null;
        } else {
            // A fresh wrapper is built on each call, and its constructor registers its observer on
            // the given adapter.
            wrapperAdapter = new WrapperAdapter(this.adapter);
            super.setAdapter(wrapperAdapter);
            // Runs after super.setAdapter so the jump to the start index is measured against the
            // new wrapper's count.
            resetToStartPosition();
            if (autoPlay) {
                startAutoPlay();
            }
        }
    }

    @Override
    public int getCurrentItem() {
        int position = super.getCurrentItem();
        // Converts the virtual index into a real one: with 3 items, virtual 102 gives 0; with
        // fewer than 2 items the wrapper is not looping, so the index is already real.
        return adapter == null || adapter.getCount() < 2 ? position : toRealPosition(position);
    }

    /**
     * 默认的 ViewPager 从 position = 0 开始至 END，已经到 END 时无法继续向后滑动，
     * 为达到循环目的，需要把 ViewPager 内部 current position 调整到不小于 100
     * 且能被 count 整除的位置，使其对应第一页。
     */
    private void resetToStartPosition() {
        if (adapter == null) return;
        int count = adapter.getCount();
        // Nothing to select for an empty adapter.
        if (count == 0) return;
        if (count == 1) {
            // A single item is not looped (the wrapper reports a count of 1), so page 0 is the
            // only valid index.
            setCurrentItem(0, false);
            return;
        }

        int x = CENTER_START_POSITION;
        // Steps up to the first multiple of count at or above 100, so the start index maps to real
        // page 0: with count 3 it checks 100 and 101 and stops at 102; with count 7 it stops at
        // 105.
        while (x % count != 0) {
            x += 1;
        }
        setCurrentItem(x, false);
    }

    private void startAutoPlay() {
        // Auto-play needs a non-null adapter with at least two items; removeCallbacks clears any
        // stray post so only one chain runs.
        if (! isPlaying && adapter != null && adapter.getCount() >= 2) {
            isPlaying = true;
            removeCallbacks(nextPlayer);
            scheduleNextPlay();
        }
    }

    private void stopAutoPlay() {
        if (isPlaying) {
            isPlaying = false;
            removeCallbacks(nextPlayer);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Hands back the caller's adapter, not the wrapper, so outside code never sees virtual
        // counts.
        return adapter == null ? null : wrapperAdapter.getWrappedAdapter();
    }

    private void scheduleNextPlay() {
        postDelayed(nextPlayer, interval);
    }

    private int toRealPosition(int position) {
        int count = (adapter == null ? 0 : adapter.getCount());
        // An empty or missing adapter yields 0 instead of dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    private class NextPlayer implements Runnable {

        @Override
        public void run() {
            // While the view is hidden the page is not advanced, but the post keeps rescheduling
            // as long as isPlaying, so advancing resumes once it is shown again.
            if (isPlaying && isShown()) {
                // super.getCurrentItem() gives the virtual index; the override returns the real
                // one, and adding 1 to that would jump back toward page 0 of the virtual range.
                int position = InfinitLoopViewPager.super.getCurrentItem();
                setCurrentItem(position + 1, true);
            }

            if (isPlaying) {
                scheduleNextPlay();
            }
        }
    }

    private class WrapperOnPageScrolledListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (userPageListener != null) {
                // Only the position is mapped; the offset and pixel values already describe the
                // movement relative to it.
                userPageListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (userPageListener != null) {
                userPageListener.onPageSelected(toRealPosition(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // SCROLL_STATE_DRAGGING == 1, SCROLL_STATE_SETTLING == 2
            if (state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING) {
                // A smooth setCurrentItem from NextPlayer also passes through settling, so each
                // automatic advance stops play and the idle branch restarts it, which restarts the
                // interval timer.
                stopAutoPlay();
            } else if (state == SCROLL_STATE_IDLE) {
                // SCROLL_STATE_IDLE == 0
                int position = InfinitLoopViewPager.super.getCurrentItem();
                // 如果当前 currentItem > CENTER_START_POSITION, 回退一个循环周期
                if (position > CENTER_START_POSITION) {
                    int count = adapter.getCount();
                    setCurrentItem(position - count, false);
                } else if (adapter.getCount() >= 2 && position < CENTER_START_POSITION - adapter.getCount()) {
                    // Mirror case for backward swiping: with 3 items, virtual 96 (below 97)
                    // becomes 99; the count check skips the single-item pager.
                    setCurrentItem(position + adapter.getCount(), false);
                }
                if (autoPlay) {
                    // Idle restarts play that dragging or settling stopped.
                    startAutoPlay();
                }
            }

            if (userPageListener != null) {
                // The caller gets the raw state after the internal handling above has run.
                userPageListener.onPageScrollStateChanged(state);
            }
        }
    }

    // the inner adapter wrapper
    private class WrapperAdapter extends PagerAdapter {
        private PagerAdapter wrappedAdapter = null;
        /**
         * Cached real item count; getCount and every position mapping read it, and the observer
         * refreshes it on each change.
         */
        private int realCount = 0;
        private AdapterDataSetObserver dataSetObserver;

        public WrapperAdapter(PagerAdapter adapter) {
            wrappedAdapter = adapter;
            realCount = adapter.getCount();
            dataSetObserver = new AdapterDataSetObserver();
            // Registered at construction, so a wrapper follows the caller's adapter from the
            // moment setAdapter creates it.
            wrappedAdapter.registerDataSetObserver(dataSetObserver);
        }

        protected void unregisterObserver() {
            if (wrappedAdapter != null && dataSetObserver != null) {
                wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
                // Setting the field to null is how registerObserver tells that it must create and
                // register a new observer.
                dataSetObserver = null;
            }
        }

        protected void registerObserver() {
            if (wrappedAdapter != null && dataSetObserver == null) {
                dataSetObserver = new AdapterDataSetObserver();
                wrappedAdapter.registerDataSetObserver(dataSetObserver);
                // Changes made while no observer was registered were missed, so the count is
                // reread and the pager told to refresh.
                realCount = wrappedAdapter.getCount();
                notifyDataSetChanged();
            }
        }

        class AdapterDataSetObserver extends DataSetObserver {
            @Override
            public void onChanged() {
                // The count must be refreshed before notifyDataSetChanged, since the pager asks
                // getCount during the refresh, and resetToStartPosition then needs the new count
                // to pick the start index.
                realCount = wrappedAdapter.getCount();
                notifyDataSetChanged();
                resetToStartPosition();

                // Covers an adapter that grew from fewer than two items, for which startAutoPlay
                // had declined to start.
                if (autoPlay && ! isPlaying) {
                    startAutoPlay();
                }
            }

            @Override
            public void onInvalidated() {
                // 数据无效，重置到开始位置
                realCount = wrappedAdapter.getCount();
                notifyDataSetChanged();
                resetToStartPosition();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page on each
            // notifyDataSetChanged, since virtual positions cannot be matched back to old objects.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // 0 or 1 real items pass through unlooped; 2 or more report a fixed 200 virtual pages.
            return realCount < 2 ? realCount : 200;
        }

        public PagerAdapter getWrappedAdapter() {
            return this.wrappedAdapter;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps virtual to real, e.g. with 3 items virtual 101 becomes real page 2.
            int realPos = position % realCount;
            return wrappedAdapter.instantiateItem(container, realPos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realPos = realCount == 0 ? 0 : position % realCount;
            wrappedAdapter.destroyItem(container, realPos, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrappedAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            wrappedAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            wrappedAdapter.finishUpdate(container);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            wrappedAdapter.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return wrappedAdapter.saveState();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and widths use the real page's value; a zero count passes the index through
            // unmapped to avoid dividing by zero.
            return wrappedAdapter.getPageTitle(realCount == 0 ? position : position % realCount);
        }

        @Override
        public float getPageWidth(int position) {
            return wrappedAdapter.getPageWidth(realCount == 0 ? position : position % realCount);
        }
    }

}
