package com.galvavel.seetao.ui.base.list;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

/**
 * List that draws a floating panel next to the scrollbar thumb and reports which position the
 * thumb points at.
 */
public class ScrollbarPaneListView extends ListView implements AbsListView.OnScrollListener {
    /** The panel that is shown next to the scrollbar. */
    View scrollBarPanel = null;

    /** The top coordinate of the panel. */
    private int panelTop = 0;

    /** The last shown panel position. */
    private int lastPosition = -1;

    /** The animation to be played when panel appears. */
    private Animation inAnimation = null;

    /** The animation to be played when panel disappears. */
    Animation outAnimation = null;

    /** The callback that gets called whenever a new position is shown. */
    private OnPositionChangedListener positionListener;

    /** Width measure spec of the list view. */
    private int lastWidthSpec;
    /** Height measure spec of the list view. */
    private int lastHeightSpec;

    /**
     * The system time of the last registered scrolling interaction.
     */
    private long lastScrollTime;

    /** The handler used to invoke the end of the scrolling interaction. */
    private final Handler handler = new Handler();

    /** Runnbale used to make scrollbar disappear. */
    private final Runnable fadeOutRunnable = new Runnable() {
        public void run() {
            if (outAnimation != null) {
                scrollBarPanel.startAnimation(outAnimation);
            }
        }
    };

    /** The top margin when scroll bar panel does not full the area of the list view. */
    private int topMargin = 10;
    /** The bottom margin when scroll bar panel does not full the area of the list view. */
    private int bottomMargin = 45;

    /** The delay for showing the scroller. */
    private int showDelay = 500;

    public ScrollbarPaneListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.registerOnScrollListener(this);
    }

    public ScrollbarPaneListView(Context context) {
        this(context, null);
    }

    public ScrollbarPaneListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollBarPanel != null) {
            // Any pending fade is dropped and one fresh fade is posted, so the panel fades once
            // after scrolling stops.
            ScrollbarPaneListView.this.removeCallbacks(fadeOutRunnable);
            ScrollbarPaneListView.this.post(fadeOutRunnable);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (positionListener != null && scrollBarPanel != null && totalItemCount > 0) {
            int position = firstVisibleItem;
            int width = getVerticalScrollbarWidth();
            int top = 0;
            // Thumb height is view height × extent / range. Height 1000, extent 200, range 1000
            // gives 200.
            int height = Math.round((float) getMeasuredHeight() * computeVerticalScrollExtent()
                    / computeVerticalScrollRange());
            // Thumb top is free space × offset / (range − extent). Free space 800 and offset 400
            // of 800 scrollable give 400.
            top = Math.round((float) (getMeasuredHeight() - height) * computeVerticalScrollOffset()
                    / (computeVerticalScrollRange() - computeVerticalScrollExtent()));
            // The aim point is the thumb middle, or one scrollbar width down when the thumb is
            // shorter than twice that width.
            if (height < 2 * width) {
                top += width;
            } else {
                top += height / 2;
            }
            int count = this.getChildCount();

            // Finds the child spanning the aim point, counting positions from firstVisibleItem.
            // The listener fires only when the position changes. The panel is then re-measured
            // with the cached specs, since its content may change.
            for (int i = 0; i < count; i++) {
                View v = this.getChildAt(i);
                if (v != null && v.getTop() < top && v.getBottom() > top) {
                    if (lastPosition != position) {
                        lastPosition = position;
                        positionListener.onPositionChanged(this, lastPosition, scrollBarPanel);
                        measureChild(scrollBarPanel, lastWidthSpec, lastHeightSpec);
                    }
                    break;
                }

                position++;
            }

            // The panel is centred on the aim point, then clamped between topMargin and height −
            // bottomMargin. The bottom clamp wins when both apply. Height 800 and panel 100 give a
            // top of at most 655.
            panelTop = top - scrollBarPanel.getMeasuredHeight() / 2;
            int lh = this.getHeight();
            // No clamping before layout (height 0) or when the panel starts below the list.
            if (lh != 0 && panelTop <= lh) {
                if (panelTop < topMargin) {
                    panelTop = topMargin;
                }
                if (panelTop + scrollBarPanel.getMeasuredHeight() > lh - bottomMargin) {
                    panelTop = lh - bottomMargin - scrollBarPanel.getMeasuredHeight();
                }
            }
            // Right-aligned, just left of the scrollbar.
            int left = getMeasuredWidth() - scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
            scrollBarPanel.layout(left, panelTop, left + scrollBarPanel.getMeasuredWidth(), panelTop
                    + scrollBarPanel.getMeasuredHeight());
        }
        // Any scroll cancels a pending fade and drops the out animation if it is current, so the
        // panel stays shown.
        if (scrollBarPanel != null) {
            removeCallbacks(fadeOutRunnable);
            handler.removeCallbacks(fadeOutRunnable);
            if (scrollBarPanel.getAnimation() == outAnimation) {
                scrollBarPanel.setAnimation(null);
            }
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.positionListener = listener;
    }

    public void setScrollBarPanel(View view) {
        scrollBarPanel = view;
        // The panel starts hidden; awakenScrollBars makes it visible.
        scrollBarPanel.setVisibility(View.GONE);
        final AbsListView.LayoutParams lp = (AbsListView.LayoutParams) scrollBarPanel.getLayoutParams();
        // WRAP_CONTENT params are supplied when missing so that measureChild can measure the
        // panel.
        if (lp == null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            scrollBarPanel.setLayoutParams(params);
        }
        requestLayout();
    }

    public void setScrollBarPanel(int scrollBarPanelId) {
        setScrollBarPanel(LayoutInflater.from(this.getContext()).inflate(scrollBarPanelId, this, false));
    }

    public View getScrollBarPanel() {
        return scrollBarPanel;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        boolean superResult = super.awakenScrollBars(startDelay, invalidate);
        if (superResult) {
            if (scrollBarPanel != null
                    && AnimationUtils.currentAnimationTimeMillis() - lastScrollTime >= showDelay) {
                if (scrollBarPanel.getVisibility() == View.GONE) {
                    scrollBarPanel.setVisibility(View.VISIBLE);
                    if (inAnimation != null) {
                        scrollBarPanel.startAnimation(inAnimation);
                    }
                }
                handler.removeCallbacks(fadeOutRunnable);
                // The fade is scheduled startDelay ms ahead, matching the delay passed to the
                // scrollbar itself.
                handler.postAtTime(fadeOutRunnable, AnimationUtils.currentAnimationTimeMillis() + startDelay);
            }
        }
        return superResult;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scrollBarPanel != null) {
            // The panel is measured only once an adapter is set. The specs are cached for
            // re-measuring in onScroll.
            if (getAdapter() != null) {
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                measureChild(scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollBarPanel != null) {
            // Uses panelTop from the last onScroll, which is 0 before any scroll.
            int left = getMeasuredWidth() - scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
            scrollBarPanel.layout(left, panelTop, left + scrollBarPanel.getMeasuredWidth(), panelTop
                    + scrollBarPanel.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (scrollBarPanel != null && scrollBarPanel.getVisibility() == View.VISIBLE) {
            // The panel is never added as a child in this class, so it is drawn by hand over the
            // list content, only while VISIBLE.
            drawChild(canvas, scrollBarPanel, getDrawingTime());
        }
    }

    public interface OnPositionChangedListener {
        /**
         * Callback that gets called whenever a new position is shown in a {@link ScrollbarPaneListView}.
         * 
         * @param listView The list that has a new position.
         * @param position The position that is now shown in the scroller.
         * @param scrollBarPanel The current scrollbar pane.
         */
        void onPositionChanged(ScrollbarPaneListView listView, int position, View scrollBarPanel);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(fadeOutRunnable);
    }

    /**
     * Sets the duration of the animation for displaying the panel.
     * 
     * @param duration The duration to set.
     */
    public void setScrollBarPanelInAnimationDuration(int duration) {
        if (inAnimation != null) {
            inAnimation.setDuration(duration);
        }
    }

    /**
     * Sets the duration of the animation for hiding the panel.
     * 
     * @param duration The duration to be set.
     */
    public void setScrollBarPanelOutAnimationDuration(int duration) {
        if (outAnimation != null) {
            outAnimation.setDuration(duration);
        }
    }

}
