/*
 * Renders a row of equally wide menu items, either text labels or icon pairs, with a slider
 * drawable painted beneath them. The slider moves when an item is tapped, when the slider is
 * dragged, or when a selection method is called. Every move goes through setMenuSliderOffsetX,
 * which turns the slider's left edge into crossfade fractions for the two items it straddles, sets
 * currentIndex from the slider centre and reports onMenuScrolled. itemWidth and sliderWidth are
 * only known after onLayout, so a selection made before the first layout just records the index,
 * and onLayout later positions the slider. Taps and drag releases animate the slider and report
 * onMenuSelected after the animation ends.
 */
package com.galvavel.seetao.ui.widgets;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.list.StickyListHeadersListView;

/**
 * A basic container view that renders a sliding menu.
 */
public class SlidingSegment extends LinearLayout {

    /**
     * Shared by all instances to blend text colours between the selected and unselected colour.
     */
    private static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Left edge of the slider in pixels, measured from the start of the content area so left
     * padding is excluded; moves and layout keep it within the range clampOffset allows.
     */
    int menuSliderOffsetX;
    SlidingMenuListener menuListener;
    /**
     * -1 means nothing has been selected yet; setTitles and setIconResources then select item 0.
     */
    int currentIndex = -1;
    private Drawable sliderDrawable;
    /**
     * Content width divided by the child count, set in onLayout; while it is 0,
     * setMenuSliderOffsetX stores the offset but updates no child.
     */
    private int itemWidth;
    /**
     * Taken from the slider drawable's intrinsic width; if it is still 0 at layout it becomes
     * itemWidth.
     */
    private int sliderWidth;
    private GestureDetector gestureDetector;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private int selectedColor;
    private int unselectedColor;
    /**
     * Duration in milliseconds of each animated slide.
     */
    private static final int animationDuration = 250;
    public interface SlidingMenuListener {

        void onMenuSelected(SlidingSegment menu, int menuIndex);

        /**
         * offsetFraction is the signed distance of the slider centre from the centre of item
         * menuIndex, measured in item widths.
         */
        void onMenuScrolled(SlidingSegment menu, int menuIndex, float offsetFraction);
    }

    public SlidingSegment(Context context) {
        super(context);
        init(null);
    }

    public SlidingSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlidingSegment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setSlidingMenuListener(SlidingMenuListener listener) {
        menuListener = listener;
    }

    /**
     * @return Return the index of the current item, or selected item.
     */
    public int getCurrent() {
        return currentIndex;
    }

    /**
     * Replaces the menu items with text labels, one for each string resource id.
     */
    public void setTitles(int[] titles) {
        // Existing children are dropped, so icons added by setIconResources are replaced too.
        removeAllViews();
        Context context = getContext();
        Resources res = getResources();
        int len = titles.length;

        for(int i=0; i<len; ++i) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // getDimensionPixelSize already returns pixels, so the size is applied in
            // COMPLEX_UNIT_PX rather than being scaled again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_size_large));
            tv.setTextColor(i == currentIndex ? selectedColor : unselectedColor);
            setEqualWeight(tv);
            tv.setText(titles[i]);
            // Each label captures its own position so a tap selects it.
            bindClickListener(tv, i);

            addView(tv);
        }

        // A previously chosen index is kept across calls; before the first layout this only stores
        // 0.
        if (currentIndex < 0) {
            selectMenu(0, false);
        }
    }


    public int getMenuCount() {
        return getChildCount();
    }

    /**
     * Colours are applied at once to text children, and applyChildOffset blends between these two
     * while the slider moves.
     */
    public void setTextColors(int unselected, int selected) {
        selectedColor = selected;
        unselectedColor = unselected;
        final int len = getChildCount();

        for (int i=0; i<len; ++i) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(currentIndex == i ? selectedColor : unselectedColor);
            }
        }
    }

    /**
     * Sets the menu items to have a primary and secondary drawable for states, and will crossfade between the two as needed.
     */
    public void setIconResources(int[] d1, int[] d2) {
        removeAllViews();
        Context c = getContext();
        int len = d1.length;

        for(int i=0; i<len; ++i) {
            SlidingImageView iv = new SlidingImageView(c);
            setEqualWeight(iv);
            iv.setDrawables(d1[i], d2[i]);
            bindClickListener(iv, i);
            // Offset 0 shows the selected icon and 1 shows the unselected one.
            iv.setOffset(currentIndex == i ? 0 : 1f);

            addView(iv);
        }

        if (currentIndex < 0) {
            selectMenu(0, false);
        }
    }

    /**
     * Sets the drawable to use under the selected item.
     */
    public void setSlideDrawable(Drawable slideUnder) {
        sliderDrawable = slideUnder;
        // A zero or negative intrinsic width keeps the previous slider width; if none was set,
        // onLayout falls back to the item width.
        if (slideUnder.getIntrinsicWidth() > 0) {
            sliderWidth = slideUnder.getIntrinsicWidth();
        }
        invalidate();
    }

    /**
     * Animates the slider but never sends onMenuSelected; onMenuScrolled still fires on every
     * frame.
     */
    public void setCurrent(int index) {
        selectMenuInternal(index, true, false);
    }

    public void selectMenu(int index, boolean animated) {
        selectMenuInternal(index, animated, false);
    }


    /**
     * Resets all children so that only the current item shows the selected state.
     */
    final void updateChildAlphas() {
        // setMenuSliderOffsetX can leave fractional states on two items, so this snaps every child
        // to fully selected or fully unselected once a selection settles.
        final int len = getChildCount();
        for(int i=0; i<len; ++i) {
            if (i != currentIndex) {
                applyChildOffset(getChildAt(i), 1f);
            } else {
                applyChildOffset(getChildAt(i), 0f);
            }
        }

        invalidate();
    }

    /**
     * notify controls onMenuSelected, which is only sent for animated selections while a listener
     * is set.
     */
    final void selectMenuInternal(final int index, boolean animated, final boolean notify) {
        // Re-selecting the current index without animation just reapplies the child states, which
        // is what onLayout relies on.
        if (index == currentIndex && !animated) {
            updateChildAlphas();
        }

        // With notify set, an unchanged index still animates the slider back into place, which is
        // how a short drag released over the same item snaps back.
        if (!notify && index == currentIndex) {
            return;
        }

        if (!animated) {
            currentIndex = index;
            // Before layout this only stores the offset and currentIndex keeps index; after layout
            // currentIndex is recomputed from the slider centre.
            setMenuSliderOffsetX(getItemOffset(index));
            updateChildAlphas();
        } else {
            // The property name resolves to setMenuSliderOffsetX, so every animation frame follows
            // the same path as a drag.
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "MenuSliderOffsetX", menuSliderOffsetX, getItemOffset(index));
            anim.setDuration(animationDuration);
            anim.setInterpolator(interpolator);
            if (notify && menuListener != null) {
                anim.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        updateChildAlphas();

                        // The listener receives currentIndex as derived from the slider's final
                        // position, and is posted so it runs after the animation callback has
                        // returned.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                menuListener.onMenuSelected(SlidingSegment.this, currentIndex);
                            }
                        });
                    }
                });
            }
            anim.start();
        }
    }

    public void setMenuSliderOffsetX(int value) {
        menuSliderOffsetX = value;

        if (itemWidth == 0) {
            return;
        }
        // Slider centre in content coordinates.
        int itemOffset = value + sliderWidth/2;

        // itemLeft is the item whose centre is at or left of the slider centre, and itemRight is
        // the next one; itemWidth 100, sliderWidth 100 and value 150 give centre 200 and items 1
        // and 2.
        int itemLeft = (itemOffset - itemWidth/2) / itemWidth;
        int itemRight = (itemOffset + itemWidth/2) / itemWidth;

        // Signed distances from each item's centre: 50 and -50 become 0.5 and -0.5, so both items
        // are half faded; value 100 would give 0 and -1.
        int left = itemOffset - (itemLeft * itemWidth + itemWidth/2);
        int right = itemOffset - (itemRight * itemWidth + itemWidth/2);
        float fleft = ((float) left) / itemWidth;
        float fright = ((float) right) / itemWidth;

        // getChildAt returns null past the last child, and applyChildOffset ignores null.
        applyChildOffset(getChildAt(itemLeft), fleft);
        applyChildOffset(getChildAt(itemRight), fright);
        // Centre 200 with itemWidth 100 gives index 2, so the item that holds the slider centre
        // becomes current while sliding.
        currentIndex = itemOffset / itemWidth;

        if (menuListener != null) {
            menuListener.onMenuScrolled(this, itemLeft, fleft);
        }

        // Every child not straddled by the slider is reset to fully unselected.
        final int len = getChildCount();
        for (int i=0; i<len; ++i) {
            if (i != itemLeft && i != itemRight) {
                applyChildOffset(getChildAt(i), 1f);
            }
        }

        requestParentRedraw();
    }

    /**
     * Walks up the parents and redraws this view once the root or a list is reached; sticky list headers
     * are refreshed as well.
     */
    private void requestParentRedraw() {
             // The walk stops at the first root, list or sticky-header list parent and skips other
             // parents; a view with no parent is not redrawn here.
             for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (!(parent instanceof ViewGroup)) {
                // This is a root view.
                ViewCompat.postInvalidateOnAnimation(this);
                break;
            } else if (parent instanceof AbsListView) {
                // List views are special.
                ViewCompat.postInvalidateOnAnimation(this);
                break;
            } else if (parent instanceof StickyListHeadersListView) {
                ViewCompat.postInvalidateOnAnimation(this);
                ((StickyListHeadersListView) parent).requestEmptyViewDraw();
                break;
            }
        }
    }

    /**
     * Places the slider a fraction of an item past item menuIndex: index 1, itemWidth 100,
     * sliderWidth 100 and 0.25 give 100 + 25 = 125, with no clamping after the fraction is added.
     */
    public void setSliderOffsetFraction(int menuIndex, float offset) {
        int newOffset = (int) (getItemOffset(menuIndex) + itemWidth * offset);
        setMenuSliderOffsetX(newOffset);
    }

    private void applyChildOffset(View v, float offset) {
        if (v == null) {
            return;
        }

        // Any child that is not a TextView is cast to SlidingImageView.
        if (v instanceof TextView) {
            float positive = Math.abs(offset);
            // The absolute offset is the blend weight, so the colour fades the same in either
            // direction: 0 gives selectedColor, 1 gives unselectedColor and 0.5 lies halfway.
            int intColor = (Integer) argbEvaluator.evaluate(positive, selectedColor, unselectedColor);
            ((TextView) v).setTextColor(intColor);
        } else {
            ((SlidingImageView) v).setOffset(offset);
        }
    }

    private void setEqualWeight(View v) {
        // Existing params must be LinearLayout params; new views have none, so width 0, height
        // MATCH_PARENT and weight 1 make all items share the width equally.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        }

        lp.weight = (float) 1.0;
        v.setLayoutParams(lp);
    }

    private void bindClickListener(View v, final int position) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current item does nothing; any other item slides with animation and
                // notifies.
                if (currentIndex != position) {
                    selectMenuInternal(position, true, true);
                }
            }
        });
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // The view paints the slider itself, so it is marked as drawing content.
        setWillNotDraw(false);

        final Context c = getContext();

        gestureDetector = new SliderMenuGestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so subtracting it moves the
                // slider with the finger, and the result is clamped to the track.
                int newOffset = (int) (menuSliderOffsetX - distanceX);
                newOffset = clampOffset(newOffset);

                // Keep the parents from intercepting the drag.
                requestDisallowInterceptTouchEvent(true);

                setMenuSliderOffsetX(newOffset);
                return true;
            }
        });

        Resources res = getResources();
        // Default colours, which setTextColors can replace.
        unselectedColor = res.getColor(R.color.base_color);
        selectedColor = res.getColor(R.color.base_reverse_color);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float offset = e.getX() - getPaddingLeft();
                // With offset 100 and sliderWidth 100, a down between x 100 and 200 past the
                // padding is taken from the children so that a drag can start.
                if (offset >= menuSliderOffsetX && offset <= menuSliderOffsetX + sliderWidth) {
                    // Touches that start on the slider are handled by this view.
                    return true;
                }
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gestureDetector != null) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                float offset = e.getX() - getPaddingLeft();
                // Returning true claims the gesture, so later events come here and reach the
                // detector, which moves the slider and snaps it on release.
                if (offset >= menuSliderOffsetX && offset <= menuSliderOffsetX + sliderWidth) {
                    // This only triggers when the tap is down over the slider icon
                    gestureDetector.onTouchEvent(e);
                    return true;
                }
                return super.onTouchEvent(e);
            }

            // Later events of a slider gesture: the detector handles scrolls and the release snap.
            return gestureDetector.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The slider is drawn before the children so it sits beneath them.
        drawSlider(canvas);
    	super.dispatchDraw(canvas);
    }

    private void drawSlider(Canvas canvas) {
        if (sliderDrawable != null && sliderWidth > 0) {
            int left = menuSliderOffsetX + getPaddingLeft();
            // The slider spans the full content height and is shifted right by the left padding.
            sliderDrawable.setBounds(left, getPaddingTop(), left + sliderWidth, getHeight() - getPaddingBottom());
            sliderDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int len = getChildCount();
        if (len == 0) {
            return;
        }

        // Example: width 320 with 10 pixels of padding on each side and 3 items gives 100.
        itemWidth = (r - l - getPaddingLeft() - getPaddingRight()) / len;
        if (sliderWidth == 0) {
            // If no slider width has been set, use the item width.
            sliderWidth = itemWidth;
        }

        // Centres the slider under currentIndex: index 1, itemWidth 100 and sliderWidth 60 give
        // 100 + 50 - 30 = 120; an index of -1 gives a negative value that is clamped to 0.
        menuSliderOffsetX = currentIndex * itemWidth + itemWidth/2 - sliderWidth/2;
        menuSliderOffsetX = clampOffset(menuSliderOffsetX);
        // The index is unchanged, so this only reapplies the child states and keeps the offset set
        // above.
        selectMenu(currentIndex, false);
    }


    /**
     * Force the slider back to its proper location if it is being dragged over its left or right bounds.
     */
    int clampOffset(int offset) {
        // The allowed range is 0 up to the content width minus the slider width: width 300 with no
        // padding and a 100-pixel slider allows 0 to 200.
        if (offset < 0) {
            offset = 0;
        } else {
            int maxRight = getWidth() - getPaddingLeft() - getPaddingRight() - sliderWidth;
            if (offset > maxRight) {
                offset = maxRight;
            }
        }
        return offset;
    }

    int getItemOffset(final int index) {
        // Centre of the item minus half the slider: index 2, itemWidth 100 and sliderWidth 60 give
        // 220 before clamping.
        int adjustedIndex = (index * itemWidth + itemWidth / 2) - sliderWidth / 2;
        return clampOffset(adjustedIndex);
    }

    /**
     * Returns the item that holds the slider centre: offset 220 with sliderWidth 60 gives 250 /
     * 100 = 2.
     */
    int getIndexForOffset(int offset) {
        offset += sliderWidth/2;
        offset = offset / itemWidth;
        return offset;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Only the selected index is saved; the slider position is recomputed from it.
        ss.selectedIndex = currentIndex;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restores without animation or notification; if the view is not laid out yet, onLayout
        // positions the slider.
        selectMenu(ss.selectedIndex, false);
    }

    /**
     * Writes the selected index after the superclass state, and the Parcel constructor reads it
     * back in the same order.
     */
    static class SavedState extends BaseSavedState {
        int selectedIndex;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedIndex);
        }

        /**
         * Used through the Parcelable contract to rebuild SavedState from a Parcel.
         */
        public static Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * No-op listener, so an anonymous subclass overrides only the callback it needs.
     */
    class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            // Do nothing.
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Do Nothing.
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Do nothing.
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Do nothing.
        }
    }

    /**
     * Icon item that draws two drawables in the same centred bounds and crossfades between them
     * according to offset.
     */
    private static class SlidingImageView extends View {
        /**
         * Tolerance for treating the crossfade as exactly 0 or 1.
         */
        private static final float epsilon = 1e-8f;
        private static final int gridSize = 30;
        /**
         * Starts fully unselected.
         */
        private float offset = 1f;

        private Drawable primaryDrawable;
        private Drawable secondaryDrawable;

        public SlidingImageView(Context context) {
            super(context);
        }

        public SlidingImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SlidingImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setDrawables(int drawable1, int drawable2) {
            Resources res = getResources();
            primaryDrawable = res.getDrawable(drawable1);
            secondaryDrawable = res.getDrawable(drawable2);
            updateBounds();
            invalidate();
        }

        /**
         * Only the absolute value matters when drawing; the redraw is posted for the next
         * animation frame.
         */
        public void setOffset(float offset) {
            this.offset = offset;
            ViewCompat.postInvalidateOnAnimation(this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (primaryDrawable == null || secondaryDrawable == null) {
                return;
            }

            // 0 shows only the secondary (selected) drawable and 1 only the primary; 0.25 gives
            // primary alpha 63 and secondary alpha 191.
            float crossfade = Math.abs(offset);
            if (crossfade < epsilon) {
                // Fully show the selected state.
                secondaryDrawable.setAlpha(255);
                secondaryDrawable.draw(canvas);
            } else if (1f - crossfade < epsilon) {
                // Fully show the unselected state.
                primaryDrawable.setAlpha(255);
                primaryDrawable.draw(canvas);
            } else {
                // Crossfade the two.
                int alpha1 = (int) (255 * crossfade);
                primaryDrawable.setAlpha(alpha1);
                primaryDrawable.draw(canvas);
                // The primary alpha goes back to full once it has been drawn.
                primaryDrawable.setAlpha(255);

                int alpha2 = (int) (255 * (1-crossfade));
                secondaryDrawable.setAlpha(alpha2);
                secondaryDrawable.draw(canvas);

                primaryDrawable.setAlpha(255);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // setDrawables can run before measurement, so bounds are recomputed here once the size
            // is known.
            updateBounds();
        }

        private void updateBounds() {
            int w = getMeasuredWidth();
            if (w == 0 || primaryDrawable == null) {
                return;
            }

            final int h = getMeasuredHeight();
            final int iw = primaryDrawable.getIntrinsicWidth();
            final int ih = primaryDrawable.getIntrinsicHeight();

            // Both drawables are centred using the primary's intrinsic size, and the secondary
            // gets the same bounds.
            final int boundsLeft = (w - iw) / 2;
            final int boundsTop = (h - ih) / 2;
            final int boundsRight = boundsLeft + iw;
            final int boundsBottom = boundsTop + ih;

            primaryDrawable.setBounds(boundsLeft, boundsTop, boundsRight, boundsBottom);
            secondaryDrawable.setBounds(boundsLeft, boundsTop, boundsRight, boundsBottom);
        }

    }

    /**
     * Snaps the slider to the closest item when the touch ends or is cancelled.
     */
    private class SliderMenuGestureDetector extends GestureDetector {

        public SliderMenuGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel the item holding the slider centre is picked: offset
                    // 130 with sliderWidth 100 gives centre 180 and index 1; the snap animates and
                    // notifies, and the event is not passed to the base detector.
                    int center = menuSliderOffsetX + sliderWidth/2;
                    int closestIndex = center / itemWidth;
                    selectMenuInternal(closestIndex, true, true);
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }

}
