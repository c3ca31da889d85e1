/*
 * Draws a background drawable with an icon centered on it and, while scanning, an extra scaled and
 * fading copy of the background driven by a single repeating ValueAnimator. startScanAnimation and
 * stopScanAnimation set the animating flag and start or cancel the animator. setUnavailable(true)
 * stops the pulse and dims both drawables. The animator is dropped on detach and rebuilt on attach
 * if the flag is still set.
 */
package com.galvavel.seetao.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galvavel.seetao.R;

/**
 * Scan button and scan status icon: the icon drawn over its background, and while scanning is on
 * a copy of the background that grows past the view's bounds and fades, over and over (callers
 * turn off their parent's clipping for it). Unavailable draws both faded and does not animate.
 */
public class ScanAnimateViewV3 extends View {
    /**
     * One pulse cycle, in milliseconds; during each cycle the copy grows from scale 1 to 1.8.
     */
    private static final int PULSE_DURATION = 1200;
    private static final float PULSE_MAX_SCALE = 1.8f;
    /**
     * Alpha used for both the icon and the background while unavailable, out of 255.
     */
    private static final int UNAVAILABLE_ALPHA = 80;

    private Drawable icon;
    private Drawable background;
    private ValueAnimator animator;
    /**
     * The animator's fraction within the current cycle, from 0 to 1; it is 0 when no animator
     * runs.
     */
    private float pulse;
    private boolean animating;
    private boolean unavailable;

    public ScanAnimateViewV3(Context context) {
        this(context, null);
    }

    public ScanAnimateViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImages(R.drawable.ic_phone_medium, R.drawable.ic_phone_medium_bg);
    }

    public void setImages(int iconResId, int backgroundResId) {
        // mutate gives each drawable its own state, so the setAlpha calls in onDraw do not change
        // other users of the same resource.
        icon = getResources().getDrawable(iconResId).mutate();
        background = getResources().getDrawable(backgroundResId).mutate();
        // The measured size depends on the drawables' intrinsic sizes, so a new layout pass is
        // requested.
        requestLayout();
        invalidate();
    }

    /**
     * Starts the pulse; it also ends the unavailable look.
     */
    public void startScanAnimation() {
        unavailable = false;
        animating = true;
        startAnimator();
        invalidate();
    }

    public void stopScanAnimation() {
        animating = false;
        cancelAnimator();
        invalidate();
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        if (unavailable) {
            stopScanAnimation();
        } else {
            // Clearing the unavailable state only redraws at full alpha; it does not restart the
            // pulse.
            invalidate();
        }
    }

    private void startAnimator() {
        // Keeps a single animator: a second start while one is running is ignored.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulse = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            // Nulled so that the next startAnimator builds a fresh animator.
            animator = null;
        }
        // Reset so that a later draw does not use a stale scale.
        pulse = 0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator stops on detach, but the animating flag stays set, so onAttachedToWindow
        // resumes the pulse.
        cancelAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.max(icon.getIntrinsicWidth(), background.getIntrinsicWidth());
        int h = Math.max(icon.getIntrinsicHeight(), background.getIntrinsicHeight());
        // Asks for the larger of the two drawables in each direction; resolveSize lets an exact or
        // smaller size from the parent win.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        setCenteredBounds(background, cx, cy);
        setCenteredBounds(icon, cx, cy);
        int alpha = unavailable ? UNAVAILABLE_ALPHA : 255;

        if (animating) {
            // Scale and alpha change linearly with pulse. At pulse 0.5 the copy is drawn at scale
            // 1.4 and alpha 127, and it reaches scale 1.8 and alpha 0 at the end of a cycle.
            float scale = 1f + (PULSE_MAX_SCALE - 1f) * pulse;
            canvas.save();
            canvas.scale(scale, scale, cx, cy);
            background.setAlpha((int) (255 * (1f - pulse)));
            background.draw(canvas);
            canvas.restore();
        }
        // The alpha is set again because drawing the pulse copy changed it. The static background
        // and the icon are drawn over the copy.
        background.setAlpha(alpha);
        background.draw(canvas);
        icon.setAlpha(alpha);
        icon.draw(canvas);
    }

    /**
     * Centers the drawable at its own size, shrunk to the view when larger.
     */
    private void setCenteredBounds(Drawable d, int cx, int cy) {
        // For a 120-pixel drawable in a 100-pixel view, halfW is 50, so the drawable fills the
        // view's width around the center.
        int halfW = Math.min(d.getIntrinsicWidth(), getWidth()) / 2;
        int halfH = Math.min(d.getIntrinsicHeight(), getHeight()) / 2;
        d.setBounds(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }
}
