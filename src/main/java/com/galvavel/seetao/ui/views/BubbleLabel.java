/*
 * Text label with a looping pulse drawn in its left padding: a bubble drawable scales from
 * minScale to maxScale while fading out, with a highlight drawable drawn unscaled over it. An
 * ObjectAnimator drives progress through setProgress, which stores the value and invalidates.
 * onDraw turns progress into the bubble's scale and alpha, and onLayout centers both drawables in
 * the reserved strip. Lifecycle callbacks start or stop the animator, and setProgress also stops
 * it on every 30th call while the view is hidden or unfocused.
 */
package com.galvavel.seetao.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.galvavel.seetao.R;

/**
 * 带有气泡缩放动画的文字标签
 */
public class BubbleLabel extends TextView {

    private ObjectAnimator progressAnimator;
    private float maxScale = 2.5f;
    private float minScale = 0.7f;
    private float progress = 0.0f;
    private Drawable backgroundDrawable;
    private Drawable highlightDrawable;
    private int verticalPadding;
    long frameCount = 0;

    public BubbleLabel(Context context) {
        super(context);

        setup();
    }

    public BubbleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public BubbleLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    void setup() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        backgroundDrawable = resources.getDrawable(R.drawable.ic_bubble_bg);
        highlightDrawable = resources.getDrawable(R.drawable.ic_bubble_pink);
        // Converts 8dp to pixels for the current density, e.g. 16px at density 2.0.
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, displayMetrics);
        // The left padding reserves room for the fully grown bubble: a 20px bubble gives 50px.
        // This call replaces any padding that came from attributes.
        setPadding((int) (maxScale * backgroundDrawable.getIntrinsicWidth()), verticalPadding, 0, verticalPadding);

        setTextColor(resources.getColor(R.color.white));
        setShadowLayer(1.0f, 1.0f, 1.0f, resources.getColor(R.color.black));

        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progress = this.progress;

        canvas.save();
        {

            // Alpha falls as the bubble grows: progress 0.5 gives 127, and progress 1.0 makes the
            // bubble invisible.
            backgroundDrawable.setAlpha((int) ((1.0f - progress) * 255.0f));
            // Interpolates linearly between the two scales: progress 0.5 gives 0.7 + 0.5 × 1.8 =
            // 1.6.
            float bubbleScale = minScale + progress * (maxScale - minScale);
            Rect bounds = backgroundDrawable.getBounds();
            // Scaling about the center of the bounds grows the bubble in place, around where
            // onLayout put it.
            canvas.scale(bubbleScale, bubbleScale, bounds.centerX(), bounds.centerY());
            backgroundDrawable.draw(canvas);
            backgroundDrawable.setAlpha(255);
        }
        canvas.restore();

        highlightDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int labelHeight = highlightDrawable.getIntrinsicHeight();
        int labelWidth = highlightDrawable.getIntrinsicWidth();
        int bubbleWidth = backgroundDrawable.getIntrinsicWidth();
        int bubbleHeigth = backgroundDrawable.getIntrinsicHeight();

        // 设置 label 的位置
        int highlightTop = (bottom - top - labelHeight) / 2;
        // Both drawables are centered vertically in the view's height and horizontally in a strip
        // maxScale × bubbleWidth wide. With a 20px bubble and a 30px label, the strip is 50px and
        // the label's left edge is 10.
        int highlightLeft = (int) ((maxScale * bubbleWidth - labelWidth)) / 2;
        highlightDrawable.setBounds(highlightLeft, highlightTop, highlightLeft + labelWidth, highlightTop + labelHeight);

        // 设置bubble的位置
        int bubbleTop = (bottom - top - bubbleHeigth) / 2;
        // The same 50px strip puts a 20px bubble at left 15, so scaling it by up to 2.5 about its
        // center reaches exactly the strip's edges.
        int bubbleLeft = (int) (maxScale * bubbleWidth - bubbleWidth) / 2;
        backgroundDrawable.setBounds(bubbleLeft, bubbleTop, bubbleLeft + bubbleWidth, bubbleTop + bubbleHeigth);
    }

    void startAnimation() {
        // Stopping first means at most one animator exists, and each call restarts progress from
        // 0.
        stopAnimation();

        // The animator reaches progress only through the public setProgress setter, which it finds
        // by this property name.
        progressAnimator = ObjectAnimator.ofFloat(BubbleLabel.this, "progress", 0.0f, 1.0f);
        progressAnimator.setDuration(2000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        progressAnimator.setRepeatMode(ObjectAnimator.RESTART);
        progressAnimator.start();
    }

    public void setProgress(float progress) {
        this.progress = progress;

        ViewCompat.postInvalidateOnAnimation(this);

        // Only every 30 frames check whether the label is still visible,
        // and stop the animation if it is not.
        ViewCompat.postInvalidateOnAnimation(BubbleLabel.this);
        frameCount += 1;
        // frameCount is never reset, so this check falls on every 30th call overall rather than
        // per animator run.
        if ((frameCount % 30) == 0) {
            if ((!isShown()) || (!hasWindowFocus())) {
                // Once stopped here, becoming VISIBLE again, re-attaching or regaining focus restarts it.
                stopAnimation();
            }
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    /**
     * Unlike attach and visibility, this restarts only when the animator was already stopped.
     * Losing focus is left to the check in setProgress.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && isShown() && progressAnimator == null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Setting progressAnimator to null is what onWindowFocusChanged checks before restarting. When
     * no animator exists, this does nothing.
     */
    void stopAnimation() {
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }
}
