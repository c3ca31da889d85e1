/*
 * Wraps a scrollable list child in a frame that adds three features driven by the list's scroll
 * callbacks and by touch: a floating panel that tracks the vertical scrollbar thumb, a
 * scroll-to-top button, and pull-to-refresh. The list child is found by its ListViewInterface
 * type, and this container registers itself as the list's scroll listener; onScroll then positions
 * the panel and shows or hides the button. When the refresh feature is enabled in the XML
 * attributes, touches are intercepted while the list is at its top, and downward drags move the
 * list and a refresh layout through setContentTop. Releasing past a trigger distance calls
 * setRefreshing, which animates the "contentTop" property with an ObjectAnimator. contentTop,
 * originTop, refreshLayoutTop, headerExpanded and refreshing are shared between measure, layout,
 * touch and animation code, and onLayout reapplies the stored offsets after every layout pass.
 */
package com.galvavel.seetao.ui.base.list;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.galvavel.seetao.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The container is both the scroll listener registered on the list and the listener attached to
 * the hide animators, so its own onAnimationEnd can set the panel or button to GONE once a hide
 * animation finishes.
 */
public class ListContainer extends FrameLayout implements Animator.AnimatorListener, AbsListView.OnScrollListener {
    /**
     * Called from onScroll only when the item under the thumb centre differs from the last
     * reported index.
     */
    public interface OnScrollBarPanelPositionChangedListener {

        /**
         * 滚动条位置改变后回调
         *
         * @param mylist       当前的ListContainer
         * @param firstIndex   滚动条panel所对应的item position
         * @param cursorPanel  自定义的滚动条panel
         */
        public void onPositionChanged(ListContainer mylist, int firstIndex, View cursorPanel);
    }

    /**
     * A no-op base class so anonymous animator listeners only need to override onAnimationEnd.
     */
    static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // Do nothing.
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Do nothing.
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Do nothing.
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Do nothing.
        }

    }


    /**
     * The contract the wrapped list child must meet: ensureInitialized adopts the first child that
     * implements it, and most public methods here cast listView to it without a null check.
     */
    public interface ListViewInterface {

        void setRefreshing(boolean refreshing);

        int getFirstVisiblePosition2();

        int getItemCount();

        int getVisibleItemCount();

        void setupListView();

        int getLoadMoreMode();

        void setLoadMoreMode(int loadMoreMode);

        void setHasMore(boolean hasMore);

        void setOnRefreshListener(ListView.OnRefreshListener refreshListener);

        void setOnLoadMoreListener(ListView.OnLoadMoreListener loadMoreListener);

        void setLoadingMore(boolean loadingMore);

        void enableLoadMoreView();

        void scrollToTop();

        void finishRefresh();
    }

    private static final String LOG_TAG = "MyListView";
    /**
     * A sentinel for contentTop and refreshLayoutTop meaning "not measured yet"; onMeasure does
     * its one-time refresh setup only while contentTop still holds it.
     */
    private static final int UNSET_POSITION = -10000;
    /**
     * Compared against the first visible item position, so it counts items, not pixels.
     */
    private static final int TOP_BUTTON_THRESHOLD = 250;
    /**
     * Limits the refresh trigger distance to this ratio of the parent height.
     */
    private static final float MAX_HEIGHT_RATIO = 0.6f;
    /**
     * Refresh trigger distance in dp.
     */
    private static final int REFRESH_MIN_DP = 50;
    /**
     * Refresh trigger distance in pixels.
     */
    private float refreshTriggerDistance = -1;
    /**
     * Current touch state, one of the {@link State} ordinals.
     */
    private int touchState;
    /**
     * The touch origin. During a PULL_DOWN drag it is reset after every move, so each ACTION_MOVE
     * delta is incremental rather than measured from the initial ACTION_DOWN.
     */
    private float touchStartX;
    private float touchStartY;

    /**
     * Stored in touchState as an ordinal rather than as the enum itself.
     */
    private enum State {
        NONE, PULL_UP, PULL_DOWN, HORIZONTAL
    }

    /**
     * The animation clock time at construction; showScrollBarPanel compares it against showDelay.
     */
    private long initTimeMillis;
    private int showDelay = 500; // default 500ms
    private int hideDelay = 2500; // default hide after 2.5s
    /**
     * The last computed panel top; onLayout reuses it so a relayout does not move the panel back.
     */
    private int scrollBarPanelTop = 0;
    /**
     * Given in dp here and converted to pixels in initAttributes. When a panel is inflated from
     * attributes, the margins are then replaced by the panel's own layout-param margins.
     */
    private int panelTopMargin = 10; // default to 10dp
    private int panelBottomMargin = 10; // default to 10dp

    private int animationDuration;
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * Starts at -1, so the first item found under the thumb always triggers a listener call.
     */
    private int panelItemIndex = -1;
    private OnScrollBarPanelPositionChangedListener positionChangeListener;
    /**
     * The contentTop animator currently running, if any. While it runs, onInterceptTouchEvent does
     * not start a new pull.
     */
    private ObjectAnimator currentAnimator;
    /**
     * 该立即滚动到顶条View
     */
    private View topButton;
    View listView;// 装的listView,可为StickyListHeadersListView, 也可为ListView
    private Animator topButtonShowAnimator;
    private Animator topButtonHideAnimator;

    /**
     * 初始化instance
     */
    public ListContainer(Context context) {
        // With no attribute set, only the touch slop, margin conversion and start time are set; no
        // panel, top button or refresh layout is created.
        super(context);
        initAttributes(null, 0);
    }

    public ListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ListContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Scroll callbacks are registered only for the two known list types; any other view still
     * becomes listView but never calls onScroll here.
     */
    public void setListView(View listView) {
        this.listView = listView;
        if (listView instanceof ListView) {
            ((ListView) listView).registerOnScrollListener(this);
        } else if (listView instanceof StickyListHeadersListView) {
            ((StickyListHeadersListView) listView).registerOnScrollListener((AbsListView.OnScrollListener) this);
        }
    }

    /**
     * 让list初始化
     */
    private void ensureInitialized() {
        // Discovery runs only while listView is null. If setListView was called first, the header
        // spacer is not added here.
        if (listView == null) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View v = getChildAt(i);

                if (v instanceof ListViewInterface) {
                    setListView(v);
                    break;
                }
            }

            if (listView != null && refreshEnabled) {
                addHeaderSpacer();
            }
        }

        // Computed lazily because the parent has no height before layout. For example, with
        // density 3 and a parent 1000 px tall: min(1000 × 0.6, 3 × 50) = min(600, 150), so the
        // trigger is 150 px.
        if (refreshTriggerDistance == -1
                && getParent() != null
                && ((View) getParent()).getHeight() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            refreshTriggerDistance = (int) Math.min(
                    ((View) getParent()).getHeight() * MAX_HEIGHT_RATIO,
                    metrics.density * REFRESH_MIN_DP);
        }
    }

    /**
     * Creates and adds the header spacer at the top of the list.
     */
    private void addHeaderSpacer() {
        // Needs refreshLayout, which exists only when refresh was enabled through attributes. The
        // spacer is 0 px tall unless the layout is already in the state that setRefreshing(true)
        // sets (2), in which case it reserves the refresh layout's full height.
        headerSpacer = new View(getContext());
        // While refreshing, the spacer takes the PTR layout height.
        final int height = refreshLayout.getState() == 2 ? refreshLayout.getMeasuredHeight() : 0;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        headerSpacer.setLayoutParams(params);
        ((ListIMPL.ListViewInterface) listView).addHeaderView(headerSpacer, null, false);
    }

    /**
     * Reads styleable indexes by position: 0 is the panel layout, 1 and 2 the panel animators, 3
     * the top-button layout, 4 and 5 the button animators, and 6 the refresh flag. -1 marks an
     * absent resource.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        initTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // This slop is used both as a pixel threshold for gestures in onTouchEvent and as an
        // item-count threshold for the top button in onScroll.
        mTouchSlop = configuration.getScaledTouchSlop();

        LayoutInflater.from(getContext());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // For example, at density 2 the 10 dp default becomes 20 px.
        panelTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                panelTopMargin, metrics);
        panelBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                panelBottomMargin, metrics);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListContainer);

            int panelId = a.getResourceId(0, -1);

            if (panelId != -1) {
                setScrollBarPaneResource(panelId);
            }

            int showAnimId = a.getResourceId(1, -1);
            int hideAnimId = a.getResourceId(2, -1);
            Animator inAnimator = showAnimId == -1 ? null
                    : AnimatorInflater.loadAnimator(getContext(), showAnimId);
            Animator outAnimator = hideAnimId == -1 ? null
                    : AnimatorInflater.loadAnimator(getContext(), hideAnimId);
            // Runs after the panel is inflated so that setScrollBarPanelAnimators can target it.
            // The hide animator also gets this container as its listener.
            setScrollBarPanelAnimators(inAnimator, outAnimator);

            final View panel = scrollBarPanel;

            if (panel != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();

                // Margins declared on the panel's own layout params win over the dp defaults.
                panelTopMargin = lp.topMargin;
                panelBottomMargin = lp.bottomMargin;
            }

            int topButtonId = a.getResourceId(3, -1);

            if (topButtonId != -1) {
                setTopButtonResource(topButtonId);
            }

            showAnimId = a.getResourceId(4, -1);
            hideAnimId = a.getResourceId(5, -1);
            inAnimator = showAnimId == -1 ? null : AnimatorInflater.loadAnimator(getContext(), showAnimId);
            outAnimator = hideAnimId == -1 ? null : AnimatorInflater.loadAnimator(getContext(), hideAnimId);
            // Runs after the button is created so that setTopButtonAnimators can target it.
            setTopButtonAnimators(inAnimator, outAnimator);
            animationDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
            refreshEnabled = a.getBoolean(6, false);

            if (refreshEnabled) {
                // The refresh layout becomes a direct child. onLayout later positions it at
                // refreshLayoutTop and brings it in front of the list.
                refreshLayout = PullToRefreshLayout.inflate(this);
                // 添加到当前的View去
                addView(refreshLayout);
            }
            // FrameLayout skips drawing by default; clearing that flag lets the invalidate() call
            // in setPullToRefreshLayoutTop redraw this container.
            setWillNotDraw(false);
            a.recycle();
            // 设置enable
            a = getContext().obtainStyledAttributes(attrs, ENABLED_ATTRS);
            setEnabled(a.getBoolean(0, true));
            a.recycle();
        }
    }

    void setEnableLoadMoreView(ViewGroup container) {
        ((ListViewInterface) listView).enableLoadMoreView();
    }

    public void setLoadMoreMode(int loadMoreMode) {
        ((ListViewInterface) listView).setLoadMoreMode(loadMoreMode);
    }

    /**
     * Also ends the refreshing state, so a single call after a page arrives clears the refresh
     * indicator and re-enables pulling.
     */
    public void setHasMore(boolean hasMore) {
        ((ListViewInterface) listView).setHasMore(hasMore);
        setRefreshing(false);
    }

    public int getMoreMode() {
        return ((ListViewInterface) listView).getLoadMoreMode();
    }

    /**
     * 是否需要显示更多页脚
     */
    public void setLoadingMore(boolean loadingMore) {
        ((ListViewInterface) listView).setLoadingMore(loadingMore);
        // Disabling the container while more items load also blocks pull-to-refresh, because
        // interception checks isEnabled().
        setEnabled(!loadingMore);
    }

    public void setOnLoadMoreListener(ListView.OnLoadMoreListener listener) {
        // May run before inflation finishes, so the list child is looked up here first.
        ensureInitialized();
        ((ListViewInterface) listView).setOnLoadMoreListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist by now, so discovery can find the list. A child implementing
        // ListViewInterface is required, because the next line calls it through the cast.
        ensureInitialized();
        ((ListViewInterface) listView).setupListView();
    }

    void onRefreshFinished() {
        // Clearing refreshing first collapses the spacer and animates the content back before the
        // list itself is told the refresh is done.
        setRefreshing(false);
        ((ListViewInterface) listView).finishRefresh();
    }

    /**
     * Register a callback to be invoked when this list should be refreshed.
     *
     * @param listener The callback to run.
     */
    public void setOnRefreshListener(ListView.OnRefreshListener listener) {
        // Kept here because the ACTION_UP handler calls it directly when a pull passes the trigger
        // distance; it is also forwarded to the list.
        refreshListener = listener;
        ((ListViewInterface) listView).setOnRefreshListener(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A finger-driven scroll shows the panel, and becoming idle starts the delayed hide. Fling
        // frames only reach onScroll, which also reschedules the hide.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            showScrollBarPanel();
        } else if (scrollState == SCROLL_STATE_IDLE) {
            scheduleScrollBarHide();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollBarHider);
    }

    public void cancelScrollBarHide() {
        removeCallbacks(scrollBarHider);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(scrollBarHider);
    }

    void onScrollDirectionChanged(int indexInList) {
        showScrollBarPanel();
    }

    void onScrollPositionChanged(int firstVisibleItem, int totalItemCount) {
        showScrollBarPanel();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // While refreshing with the spacer expanded, the refresh layout follows the first row.
        // When item 0 is off screen, the layout is parked one layout height above originTop, out
        // of view.
        if (refreshEnabled && refreshing && headerExpanded) {
            final int top = firstVisibleItem == 0 ? view.getChildAt(0).getTop() + contentTop : originTop - refreshLayout.getMeasuredHeight();
            setPullToRefreshLayoutTop(top);
        }

        scheduleScrollBarHide();

        // Taken from the interface rather than the AbsListView argument, so a sticky-header
        // wrapper can report its own first position.
        int firstPosition = ((ListViewInterface) listView).getFirstVisiblePosition2();
        int direction = computeScrollBarTop(firstPosition);

        // The first callback seeds the reference position, so no button change happens on it.
        if (lastScrollPosition == -1) {
            lastScrollPosition = firstPosition;
        }

        // Shows the button when scrolling upward by at least the slop, counted in items, while
        // still past item 250. For example, with last = 400, now = 380 and slop 16, the difference
        // is 20 ≥ 16 and 380 > 250, so the button shows and last becomes 380. Position exactly 250
        // matches the hide branch only through a downward move.
        if (firstPosition < lastScrollPosition
                && firstPosition > TOP_BUTTON_THRESHOLD
                && (lastScrollPosition - firstPosition) >= mTouchSlop) {
            lastScrollPosition = firstPosition;
            showTopButton();
        } else if ((firstPosition > lastScrollPosition
                && ((firstPosition - lastScrollPosition) >= mTouchSlop))
                || firstPosition < TOP_BUTTON_THRESHOLD) {
            lastScrollPosition = firstPosition;
            hideTopButton();
        }
        // The button logic above still runs for an empty list or one without a panel; only the
        // panel work is skipped.
        if (totalItemCount <= 0 || this.scrollBarPanel == null) { // no cursor
            return;
        }

        final int panelHeight = this.scrollBarPanel.getMeasuredHeight();
        final int childCount = view.getChildCount();

        // Finds the visible row whose vertical span contains the thumb centre and reports its
        // adapter position (firstVisibleItem + i) only when it changes.
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);

            if (child == null) {
                continue;
            }

            if (direction > child.getTop() && direction < child.getBottom()) {
                if (panelItemIndex != (firstVisibleItem + i)) {
                    panelItemIndex = firstVisibleItem + i;

                    if (positionChangeListener != null) {
                        positionChangeListener.onPositionChanged(this, panelItemIndex,
                                scrollBarPanel);
                    }
                }

                break;
            }
        }

        // Centres the panel on the thumb, then clamps it within the margins. For example, with a
        // centre of 500 and a panel 60 px tall, the top is 470; with a list 800 px tall and a
        // bottom margin of 30, a top above 710 is pulled back to 710.
        scrollBarPanelTop = direction - (panelHeight / 2);
        final int height = view.getMeasuredHeight();

        // Clamping is skipped when the list is unmeasured or the computed top already lies below
        // its bottom.
        if (height != 0 && scrollBarPanelTop <= height) {
            if (scrollBarPanelTop < panelTopMargin) {
                scrollBarPanelTop = panelTopMargin;
            }

            if (scrollBarPanelTop + panelHeight > height - panelBottomMargin) {
                scrollBarPanelTop = height - panelBottomMargin - panelHeight;
            }
        }

        // Keeps the panel below the expanded refresh layout while the list shows its first item.
        if (refreshEnabled && refreshLayout != null && headerExpanded
                && firstVisibleItem == 0
                && scrollBarPanelTop <= refreshLayout.getBottom()) {
            scrollBarPanelTop = refreshLayout.getBottom();
        }

        // Keeps the panel from overlapping the visible top button by placing it directly above it.
        if (topButton != null && topButton.getVisibility() == View.VISIBLE
                && this.scrollBarPanel != null
                && scrollBarPanelTop + panelHeight >= topButton.getTop()) {
            scrollBarPanelTop = topButton.getTop() - panelHeight;
        }

        // Right-aligns the panel just left of the native vertical scrollbar.
        int left = view.getMeasuredWidth() - this.scrollBarPanel.getMeasuredWidth()
                - view.getVerticalScrollbarWidth();
        this.scrollBarPanel.layout(left, scrollBarPanelTop, left
                + this.scrollBarPanel.getMeasuredWidth(),
                scrollBarPanelTop + this.scrollBarPanel.getMeasuredHeight());
    }

    /**
     * Returns the y of the thumb centre, using the same proportion as a standard scrollbar. For
     * example, with a height of 1000, 100 items, 10 visible and first = 45: the size is 1000 × 10
     * / 100 = 100, the top is round(900 × 45 / 90) = 450, and the centre is 500.
     */
    private int computeScrollBarTop(int firstVisibleItem) {
        View lv = this.listView;
        final int width = lv.getVerticalScrollbarWidth();
        final int height = lv.getMeasuredHeight();

        final int vRange = ((ListViewInterface) listView).getItemCount();
        final int vExtent = ((ListViewInterface) listView).getVisibleItemCount();
        final int vOffset = firstVisibleItem;

        int size = Math.round((float) height * vExtent / vRange);
        final int top = Math.round(((float) height - size) * vOffset / (vRange - vExtent));

        // The thumb is at least twice the scrollbar width long; this changes only the returned
        // centre, not the top.
        final int minLength = width * 2;
        if (size < minLength) {
            size = minLength;
        }
        final int direction = top + (size / 2);
        return direction;
    }

    /**
     * set panle变化时监听
     */
    public void setOnScrollBarPanelPositionChangeListener(
            OnScrollBarPanelPositionChangedListener listener) {
        this.positionChangeListener = listener;
    }

    /**
     * Starts hidden with WRAP_CONTENT params if none are set. It is added through post(), so the
     * add happens after the current call, even when that call comes from the constructor or
     * attribute parsing.
     */
    public void setScrollBarPanelView(final View panelView) {
        this.scrollBarPanel = panelView;
        panelView.setVisibility(GONE);
        ensureLayoutParams(panelView);

        post(new Runnable() {
            public void run() {
                ListContainer.this.addView(panelView);
            }
        });
    }

    /**
     * 调整滚动条底边距
     */
    public void setScrollBarPanelBottomMargin(int margin) {
        this.panelBottomMargin = margin;
    }

    public void setScrollBarPaneResource(int cursorPanelId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this container as parent only for layout-param resolution (the list may
        // not exist yet); attachToRoot is false, and the view is added here later.
        View panelView = inflater.inflate(cursorPanelId, this, false);
        setScrollBarPanelView(panelView);
    }

    /**
     * Targets are set only when a panel already exists, so this should follow
     * setScrollBarPanelView. The hide animator gets this container as its listener, so its end
     * sets the panel to GONE.
     */
    public void setScrollBarPanelAnimators(Animator showAnimator, Animator hideAnimator) {
        this.scrollBarShowAnimator = showAnimator;
        this.scrollBarHideAnimator = hideAnimator;

        if ((showAnimator != null) && this.scrollBarPanel != null) {
            showAnimator.setTarget(this.scrollBarPanel);
        }

        if ((hideAnimator != null) && this.scrollBarPanel != null) {
            hideAnimator.setTarget(this.scrollBarPanel);
            hideAnimator.addListener(this);
        }
    }

    /**
     * Assumes any existing layout params are FrameLayout params; it only fills in WRAP_CONTENT
     * when none are set.
     */
    private static final void ensureLayoutParams(View v) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

        if (lp == null) {
            v.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /*                滚动条panel的处理                         */

    private void showScrollBarPanel() {
        // A visible panel is left as is, so repeated scroll callbacks do not restart the show
        // animation.
        if ((this.scrollBarPanel == null)
                || this.scrollBarPanel.getVisibility() == VISIBLE) {
            return;
        }

        if (AnimationUtils.currentAnimationTimeMillis() - initTimeMillis >= showDelay) {
            // The panel is not shown until showDelay has passed since initialization.
            scrollBarPanel.setVisibility(View.VISIBLE);

            // The target is set again before each start, in case the animator was created before
            // the panel.
            if (scrollBarShowAnimator != null) {
                scrollBarShowAnimator.setTarget(scrollBarPanel);
                scrollBarShowAnimator.start();
            }
        }
    }

    /**
     * Each call cancels a running hide animation and pushes the hide back by hideDelay, so
     * continuous scrolling keeps the panel on screen until scrolling stops for that long.
     */
    private void scheduleScrollBarHide() {
        if (scrollBarPanel != null) {
            cancelAnimator(scrollBarHideAnimator);

            View list = this.listView;
            list.removeCallbacks(scrollBarHider);
            list.postDelayed(scrollBarHider,
                    hideDelay);
        }
    }

    /**
     * Listeners are removed before cancel(), because cancel() still reports an end. Otherwise
     * onAnimationEnd would set the view to GONE.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null && animator.isStarted()) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Re-adds this container as the listener on every run, because cancelAnimator strips listeners
     * from the hide animator.
     */
    private final Runnable scrollBarHider = new Runnable() {

        public void run() {
            if (scrollBarPanel != null) {
                if (scrollBarHideAnimator != null) {
                    scrollBarHideAnimator.setTarget(scrollBarPanel);
                    scrollBarHideAnimator.removeAllListeners();
                    scrollBarHideAnimator.addListener(ListContainer.this);
                    scrollBarHideAnimator.start();
                } else {
                    scrollBarPanel.setVisibility(GONE);
                }
            }
        }
    };

    /*                滚动到顶点的处理                         */
    private void showTopButton() {
        if (topButton == null) { // 没这个Button,返回
            return;
        }
        // A visible button that is in the middle of its hide animation is not skipped; that hide
        // is cancelled and the button is shown again.
        if (topButton.getVisibility() == View.VISIBLE
                && (topButtonHideAnimator == null || !topButtonHideAnimator.isStarted())) { // 已显示，也返回
            return;
        }

        if (topButtonHideAnimator != null) { // 有动画
            cancelAnimator(topButtonHideAnimator);
        }

        topButton.setVisibility(VISIBLE);
        if (topButtonShowAnimator != null) { // 显示的动画
            topButtonShowAnimator.start();
        }
    }

    /**
     * 隐藏置顶按钮,有消失动画时走动画,否则立即设为GONE
     */
    private void hideTopButton() {
        // Does nothing when no button is set or it is already GONE. A hide that is already running
        // is left alone rather than restarted.
        if (topButton == null) {
            return;
        }

        if (topButton.getVisibility() == View.GONE) {
            return;
        }

        if (topButtonHideAnimator == null) {
            // 立即将这个完全隐藏
            topButton.setVisibility(GONE);
        } else if (!topButtonHideAnimator.isStarted()) {
            // The listener is re-added because cancelAnimator may have removed it; onAnimationEnd
            // sets the button to GONE.
            topButtonHideAnimator.removeAllListeners();
            topButtonHideAnimator.addListener(this);
            topButtonHideAnimator.start();
        }
    }

    /**
     * Pins the button to the bottom-right and hides it until onScroll shows it. Clicks scroll the
     * list to the top through the interface, and the view is added through post() like the panel.
     */
    public void setTopButtonView(final View button) {
        this.topButton = button;
        ensureLayoutParams(button);
        ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.BOTTOM
                | Gravity.RIGHT;
        button.setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ListViewInterface) listView).scrollToTop();
            }
        });
        post(new Runnable() {
            public void run() {
                ListContainer.this.addView(button);
            }
        });
    }

    /**
     * Has no effect before a top button is set.
     */
    public void setTopButtonBottomMarginResource(int marginResource) {
        if (topButton != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) topButton
                    .getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(marginResource);
            topButton.setLayoutParams(layoutParams);
        }
    }

    public void setTopButtonResource(int buttonId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View buttonView = inflater.inflate(buttonId, this, false);
        setTopButtonView(buttonView);
    }

    /**
     * 设置自定义的显示与隐藏时动画
     */
    void setTopButtonAnimators(Animator showAnimator, Animator hideAnimator) {
        topButtonShowAnimator = showAnimator;
        topButtonHideAnimator = hideAnimator;

        if (topButtonShowAnimator != null) {
            topButtonShowAnimator.setTarget(topButton);
        }

        if (topButtonHideAnimator != null) {
            topButtonHideAnimator.setTarget(topButton);
        }
    }

    View scrollBarPanel;
    private boolean refreshEnabled = false;
    /**
     * Non-null only when refresh was enabled through attributes; most refresh paths check this or
     * refreshEnabled first.
     */
    PullToRefreshLayout refreshLayout;
    private ListView.OnRefreshListener refreshListener;
    /**
     * Current top of the list content.
     */
    int contentTop = UNSET_POSITION;

    /**
     * Initial top of the list content.
     */
    int originTop;
    /**
     * Where onLayout places the refresh layout again after each layout pass.
     */
    private int refreshLayoutTop = UNSET_POSITION;
    /**
     * -1 until the first onScroll; updated only when the top button branch fires.
     */
    private int lastScrollPosition = -1;
    private int mTouchSlop;

    /**
     * An empty list header that reserves the refresh layout's height while a refresh is shown, so
     * the list can return to originTop without hiding the layout.
     */
    private View headerSpacer = null;
    Animator scrollBarHideAnimator;
    private Animator scrollBarShowAnimator;
    private static final int[] ENABLED_ATTRS = new int[]{
            android.R.attr.enabled
    };
    private boolean refreshing = false;
    /**
     * True during a downward drag; it lets setListTop accept negative tops.
     */
    private boolean pulling = false;
    /**
     * True while the spacer holds the refresh layout's height. It changes how the layout is
     * positioned relative to contentTop.
     */
    private boolean headerExpanded = false;

    /**
     * One-time refresh setup on the first measure. For example, with a list top of 0, no padding
     * and a 120 px layout, contentTop = 0 and a collapsed layout sits at -120, fully above the
     * view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureInitialized();

        if ((listView != null) && refreshEnabled && (contentTop == UNSET_POSITION)) {
            originTop = listView.getTop() + getPaddingTop();
            contentTop = originTop;

            final int height = refreshLayout.getMeasuredHeight();

            if (headerSpacer != null) {
                ViewGroup.LayoutParams params = headerSpacer.getLayoutParams();
                params.height = headerExpanded ? height : 0;
                headerSpacer.setLayoutParams(params);

                if (headerExpanded) {
                    refreshLayoutTop = contentTop;
                } else {
                    refreshLayoutTop = contentTop - height;
                }
            }
        }
    }

    /**
     * The framework layout resets child positions, so every manual offset is reapplied here: the
     * panel at scrollBarPanelTop, the list at contentTop and the refresh layout at
     * refreshLayoutTop. The refresh layout is then drawn above the list.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if ((this.scrollBarPanel != null)) {
            ViewGroup list = ((ViewGroup) this.listView);
            int left = list.getMeasuredWidth() - this.scrollBarPanel.getMeasuredWidth()
                    - list.getVerticalScrollbarWidth();
            this.scrollBarPanel.layout(left, scrollBarPanelTop, left
                    + this.scrollBarPanel.getMeasuredWidth(),
                    scrollBarPanelTop + this.scrollBarPanel.getMeasuredHeight());
        }

        if (refreshEnabled && this.listView != null) {
            setListTop(contentTop);
        }

        if (refreshEnabled && refreshLayout != null) {
            setPullToRefreshLayoutTop(refreshLayoutTop);
            bringChildToFront(refreshLayout);
        }
    }

    /**
     * Reaches the list's internal scrollbar drawable through reflection on View fields. Any
     * failure is printed and ignored, leaving the thumb unchanged.
     */
    public void setVerticalThumbDrawable(Drawable drawable) {
        try {
            // get the ScrollCacheField in View
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            // Get the ScrollCache Object
            Object scrollCache = scrollCacheField.get(listView);
            // get the scrollBar field in the ScrollCache
            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            // get the scrollBar object in the ScrollCache
            Object scrollBar = scrollBarField.get(scrollCache);
            // get the setVerticalThumbDrawable method of scrollBar
            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable",
                    Drawable.class);
            method.setAccessible(true);
            // set the value of verticalThumbDrawable
            method.invoke(scrollBar, drawable);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Without a refresh layout this is plain FrameLayout behaviour. Otherwise it intercepts only
     * when enabled, no contentTop animation runs and the list is at its top, and only when
     * onTouchEvent claims the event, which happens for PULL_DOWN moves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureInitialized();

        boolean result = false;

        if (refreshLayout == null) {
            result = super.onInterceptTouchEvent(ev);
        } else {
            boolean animationEnded =
                    (currentAnimator == null) || !currentAnimator.isRunning();

            if (isEnabled() && animationEnded && !isListScrolled()) {
                result = onTouchEvent(ev);
            }

            if (!result) {
                result = super.onInterceptTouchEvent(ev);
            }
        }

        return result;
    }

    /**
     * While a refresh layout exists, children cannot stop this container from intercepting, so a
     * pull can still take over a gesture the list started.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (refreshLayout == null) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean result = false;

        if (refreshLayout == null) {
            result = super.onTouchEvent(event);
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Every new gesture starts from NONE with the content back at originTop.
                    touchState = State.NONE.ordinal();
                    touchStartX = event.getX(0);
                    touchStartY = event.getY(0);
                    contentTop = originTop;
                    break;

                case MotionEvent.ACTION_UP:
                    pulling = false;

                    // Releasing beyond the trigger distance starts a refresh and notifies the
                    // listener; a shorter pull springs back.
                    if (!refreshing && (contentTop > refreshTriggerDistance)) {
                        setRefreshing(true);

                        if (refreshListener != null) {
                            refreshListener.onRefresh(listView);
                        }
                    } else {
                        animateContentToTop(true);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    pulling = false;
                    // Passing refreshing keeps the refresh layout's state unchanged at the end of
                    // the spring-back when a refresh is running.
                    animateContentToTop(refreshing);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Once a gesture is classified as horizontal or upward, the rest of it is
                    // ignored here.
                    if ((touchState == State.HORIZONTAL.ordinal())
                            || touchState == State.PULL_UP.ordinal()) {
                        break;
                    }

                    float touchCurrentY = event.getY(0);
                    float touchCurrentX = event.getX(0);
                    float deltaY = (touchCurrentY - touchStartY);
                    float deltaX = (touchCurrentX - touchStartX);

                    // The direction is decided once the larger absolute delta passes the slop. For
                    // example, with dx = 5, dy = 20 downward and slop 16, dy wins and is positive,
                    // so the gesture becomes PULL_DOWN.
                    if (touchState == State.NONE.ordinal()) {
                        deltaX = Math.abs(deltaX);
                        deltaY = Math.abs(deltaY);
                        float maxDiff = Math.max(deltaX, deltaY);

                        if (maxDiff > mTouchSlop) {
                            if (deltaX > deltaY) {
                                touchState = State.HORIZONTAL.ordinal();
                                break;
                            } else if ((touchCurrentY - touchStartY) < 0) {
                                touchState = State.PULL_UP.ordinal();
                                break;
                            } else {
                                touchState = State.PULL_DOWN.ordinal();
                            }
                        }
                    }

                    if (touchState == State.PULL_DOWN.ordinal()) {
                        pulling = true;
                        // Content moves half as far as the finger. For example, a 40 px move
                        // between two events adds 20 px to contentTop.
                        contentTop += deltaY * 0.5f;

                        setContentTop(contentTop);

                        if (!refreshing) {
                            // AccelerateInterpolator with its default factor squares the input.
                            // For example, with contentTop 75 and a trigger of 150, 0.5 becomes
                            // 0.25.
                            final float percentage =
                                    accelerateInterpolator.getInterpolation(
                                            contentTop / refreshTriggerDistance);
                            setTriggerPercentage(percentage);

                            // The layout is put into state 1 past the trigger distance and state 0
                            // below it, and it switches back whenever the drag crosses that line.
                            if ((contentTop > refreshTriggerDistance)
                                    && (refreshLayout != null)) {
                                refreshLayout.setState(1);
                            } else {
                                refreshLayout.setState(0);
                            }
                        }

                        hideScrollBarPanelWhenPulled();

                        touchStartX = touchCurrentX;
                        touchStartY = touchCurrentY;
                        result = true;
                    }
            }
        }

        return result;
    }

    /**
     * The animations run only when the value changes. The list is always updated, and the
     * container is disabled while refreshing, which blocks new pulls.
     */
    public void setRefreshing(boolean refreshing) {
        ensureInitialized();

        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;

            if (refreshEnabled && (refreshLayout != null)) {
                if (refreshing) {
                    refreshLayout.setState(2);
                    startRefreshingAnimation();
                } else {
                    refreshLayout.setState(0);
                    animateRefreshEnd();
                }
            }
        }

        ((ListViewInterface) listView).setRefreshing(refreshing);
        this.setEnabled(!refreshing);
    }

    /**
     * For the sticky wrapper, the list counts as scrolled when the first visible position is past
     * 0 or the first row's top is above 0; other lists use canScrollVertically(-1).
     */
    public boolean isListScrolled() {
        boolean result;

        if (listView instanceof StickyListHeadersListView) {
            StickyListHeadersListView lv = (StickyListHeadersListView) listView;
            result = (lv.getListChildCount() > 0) && (
                    (lv.getFirstVisiblePosition() > 0) || (lv.getListChildAt(0).getTop() < 0));
        } else {
            // 列表还能向上滚动时视为已滚动
            result = ViewCompat.canScrollVertically(listView, -1);
        }

        return result;
    }

    /**
     * ObjectAnimator drives the public setContentTop setter through the "contentTop" property
     * name. The end callback resets the layout's state only when fromRefresh is false.
     */
    private void animateContentToTop(boolean fromRefresh) {
        cancelCurrentAnimator();

        ObjectAnimator animator =
                ObjectAnimator.ofInt(this, "contentTop",
                        new int[]{contentTop, originTop});
        animator.setDuration(animationDuration);
        animator.addListener(new ListContainer.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fromRefresh) {
                    refreshLayout.setState(0);
                }
            }
        });
        animator.start();

        currentAnimator = animator;
    }

    /**
     * At the top of the list, the content first slides down by the layout height so the layout is
     * fully shown; at the end, that offset is replaced by the expanded spacer. Away from the top,
     * the spacer expands at once.
     */
    private void startRefreshingAnimation() {
        if (getListView().getFirstVisiblePosition() == 0) {
            cancelCurrentAnimator();

            ObjectAnimator animator = ObjectAnimator.ofInt(
                    this, "contentTop",
                    new int[]{contentTop, originTop + refreshLayout.getMeasuredHeight()});
            animator.setDuration(animationDuration);
            animator.addListener(
                    new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            contentTop = originTop;
                            expandHeaderSpacer();
                        }
                    });
            animator.start();

            currentAnimator = animator;
        } else {
            expandHeaderSpacer();
            contentTop = originTop;
        }
    }

    /**
     * Listeners are removed before cancelling so the cancelled animator's end callback cannot run.
     */
    private void cancelCurrentAnimator() {
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * The spacer collapses first, which moves the list down by the layout height, and the content
     * then accelerates back to originTop.
     */
    private void animateRefreshEnd() {
        if (refreshLayout != null) {
            collapseHeaderSpacer();

            cancelCurrentAnimator();

            ObjectAnimator animator = ObjectAnimator.ofInt(
                    this, "contentTop", new int[]{contentTop, originTop});
            animator.setDuration(animationDuration);
            animator.setInterpolator(accelerateInterpolator);

            currentAnimator = animator;
            animator.start();
        }
    }

    /**
     * Requires headerSpacer, which exists only after discovery with refresh enabled. The list is
     * moved to the layout's top so the spacer appears where the layout is.
     */
    final void expandHeaderSpacer() {
        if (!headerExpanded) {
            final int height = refreshLayout.getMeasuredHeight();
            final int width = refreshLayout.getMeasuredWidth();
            ViewGroup.LayoutParams params = headerSpacer.getLayoutParams();
            params.width = width;
            params.height = height;
            headerSpacer.setLayoutParams(params);

            final int top = refreshLayout.getTop();
            headerExpanded = true;

            setListTop(top);
        }
    }

    /**
     * Moves the list to just below the refresh layout, so the content does not jump when the
     * spacer height becomes 0.
     */
    private void collapseHeaderSpacer() {
        if (headerExpanded) {
            // Collapse the header spacer by setting its height to 0.
            ViewGroup.LayoutParams params = headerSpacer.getLayoutParams();
            params.height = 0;
            headerSpacer.setLayoutParams(params);
            headerExpanded = false;
            setListTop(refreshLayout.getTop() + refreshLayout.getMeasuredHeight());
        }
    }

    /**
     * Returns null for any list type other than the two known ones.
     */
    private android.widget.ListView getListView() {
        android.widget.ListView result = null;

        if (listView instanceof ListView) {
            result = (ListView) listView;
        } else if (listView instanceof StickyListHeadersListView) {
            result = ((StickyListHeadersListView) listView).getWrappedList();
        }

        return result;
    }

    private void setTriggerPercentage(float percentage) {
        if (refreshLayout != null) {
            refreshLayout.setTiggerPercentage(percentage);
        }
    }

    /**
     * The setter behind the animated "contentTop" property. The refresh layout sits at the content
     * top when expanded; otherwise it sits directly above it. For example, with contentTop 80 and
     * a 120 px layout, the layout top is -40.
     */
    public void setContentTop(int contentTop) {
        setListTop(contentTop);

        if (refreshLayout != null) {
            if (headerExpanded) {
                setPullToRefreshLayoutTop(contentTop);
            } else {
                setPullToRefreshLayoutTop(contentTop - refreshLayout.getMeasuredHeight());
            }
        }
    }

    /**
     * contentTop stores the requested value before clamping. Negative tops are clamped to 0 unless
     * a drag is in progress, and the move is applied as a relative offset.
     */
    private void setListTop(int top) {
        this.contentTop = top;

        int currentTop = listView.getTop();

        if ((top < 0) && !pulling) {
            top = 0;
        }

        int target = top;

        listView.offsetTopAndBottom(target - currentTop);
    }

    /**
     * offsetTopAndBottom is relative, so the difference from the current top is applied. A redraw
     * is requested when the layout moves from fully above the view to at least partly visible.
     */
    private void setPullToRefreshLayoutTop(int top) {
        refreshLayoutTop = top;

        int currentTop = refreshLayout.getTop();
        final int height = refreshLayout.getMeasuredHeight();
        boolean wasOffscreen = refreshLayout.getTop() <= -height;
        int target = top;
        refreshLayout.offsetTopAndBottom(target - currentTop);

        if (wasOffscreen && ((refreshLayout.getTop() + height) >= 0)) {
            invalidate();
        }
    }

    /**
     * Hides the panel immediately, without animation, while a pulled refresh layout covers it, and
     * cancels any hide animation in progress.
     */
    private void hideScrollBarPanelWhenPulled() {
        if (refreshEnabled
                && refreshLayout != null
                && (scrollBarPanel != null)
                && (scrollBarPanelTop < refreshLayout.getBottom())) {
            cancelAnimator(scrollBarHideAnimator);
            scrollBarPanel.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Only the two hide animators carry this listener, so the matching view is set to GONE when
     * its fade finishes.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == scrollBarHideAnimator) {
            scrollBarPanel.setVisibility(GONE);
        } else if (animation == topButtonHideAnimator) {
            topButton.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
