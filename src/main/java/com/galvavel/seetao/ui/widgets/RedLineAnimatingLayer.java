package com.galvavel.seetao.ui.widgets;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galvavel.seetao.R;

/**
 * Draws an animated red horizontal line over a host view: the host calls start, stop, and
 * draw(canvas) from its own drawing, while an endlessly repeating ValueAnimator animates the
 * line's width. Each animation frame invalidates the host's area widened by the overlap on both
 * sides, because the line reaches past the view's edges. Every 30 frames it stops itself if the
 * view is hidden or its window has lost focus.
 */
public class RedLineAnimatingLayer implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "RedLineAnimatingLayer";
    /**
     * Length in ms of one pass through the width keyframes; the animation repeats indefinitely.
     */
    private static final int DURATION = 3500;

    private int gravity = Gravity.LEFT;
    private View view;
    private Drawable drawable;

    /**
     * Given in dp here and converted to pixels in the constructor; the cast truncates.
     */
    private int lineWidth = 24;
    private int overlap = 8;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private ValueAnimator animator;

    private Rect bounds = new Rect();
    private long frameCount = 0;

    public RedLineAnimatingLayer(View view) {
        this.view = view;
        Resources res = view.getResources();
        drawable = res.getDrawable(R.drawable.red_horizontal_line);

        lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, res.getDisplayMetrics());
        overlap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, overlap, res.getDisplayMetrics());
    }

    public void draw(Canvas canvas) {
        if (drawable != null && animator != null && animator.isRunning()) {
            int width = view.getMeasuredWidth();
            int lineHeight = drawable.getIntrinsicHeight();
            int offY = (view.getMeasuredHeight() - lineHeight) / 2;
            // This local holds the current animated width and shadows the field, which stays the
            // full width.
            int lineWidth = (Integer) animator.getAnimatedValue();

            if (gravity == Gravity.LEFT) {
                // The line's right end stays at lineWidth - overlap and it grows leftward; at 2x
                // density (48 px full width, 16 px overlap) the end sits at 32 px and a full-width
                // line starts at -16 px, past the left edge.
                int offX = this.lineWidth - lineWidth - overlap;
                drawable.setBounds(offX, offY, offX + lineWidth, offY + lineHeight);
                drawable.draw(canvas);
            } else {
                // For any gravity other than LEFT the left end stays overlap pixels inside the
                // right edge and the line grows past that edge.
                int offX = width - this.lineWidth + overlap;
                drawable.setBounds(offX, offY, offX + lineWidth, offY + lineHeight);
                drawable.draw(canvas);
            }
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Only TOP and BOTTOM are rejected; any other value that is not LEFT draws on the right.
        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
            throw new IllegalArgumentException("only support left & right gravity");
        }
    }

    public void start() {
        // Calling start again while an animator exists does nothing, so repeated calls never stack
        // animators.
        if (animator == null) {
            frameCount = 0;
            // The width runs from the drawable's intrinsic width to half, then full, then holds at
            // full; with a linear interpolator each of the three segments takes about a third of
            // the 3500 ms.
            animator = ValueAnimator.ofInt(drawable.getIntrinsicWidth(),
                    lineWidth / 2, lineWidth, lineWidth);
            animator.addUpdateListener(this);
            animator.setInterpolator(interpolator);
            animator.setDuration(DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            // Removing the listener before cancel means no update arrives to invalidate after
            // stopping; the null lets start build a new animator.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        frameCount = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        frameCount += 1;
        // The bounds are widened by overlap on both sides because the line can be drawn up to
        // overlap pixels past either edge.
        bounds.left = - overlap;
        bounds.top = 0;
        bounds.bottom = view.getHeight();
        bounds.right = view.getWidth() + overlap;
        ViewCompat.postInvalidateOnAnimation(view, bounds.left, bounds.top, bounds.right, bounds.bottom);

        // 每 30 帧检查一次视图的可见性
        // 如果当前不可见或者失去焦点会停止动画
        if (frameCount % 30 == 0 && (! view.isShown() || ! view.hasWindowFocus())) {
            stop();
            Log.d(TAG, "stop on loss focus:" + frameCount);
        }
    }

}
