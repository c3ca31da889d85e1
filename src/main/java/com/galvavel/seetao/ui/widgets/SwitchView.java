/*
 * Draws a two-state toggle whose look follows a progress value from 0 (off) to 1 (on): the off
 * image is drawn in full, the on image is faded in by progress, and a thumb slides between the two
 * ends. Touches go through a gesture detector, where drags move progress directly, taps toggle,
 * and a release or cancel snaps to the nearer end. State changes run through
 * setCheckedWithAnimation, which either jumps progress or animates it through the openProgress
 * property, updating checked and notifying the listener only when the animation ends.
 */
package com.galvavel.seetao.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galvavel.seetao.R;

public class SwitchView extends View {

    private static final int SAVE_FLAGS = 30;
    /**
     * Size and spacing fields start in dp and are converted to pixels once in initView; width is
     * package-visible so the scroll listener can read it.
     */
    int width = 56;
    private int height = 24;
    private int padding = 7;
    private int thumbMargin = 2;
    private Rect bounds = new Rect();
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Drawable thumbDrawable;
    private ObjectAnimator animator;
    private GestureDetector gestureDetector;

    /**
     * Thumb position and on-image opacity, from 0 (off) to 1 (on); changed by drags and by the
     * animator through setOpenProgress.
     */
    float progress;
    /**
     * Last settled state; during an animated change it still holds the old value until the
     * animation ends.
     */
    boolean checked;
    OnSwitchValueChangedListener listener;

    /**
     * Adds a step after each event so that a release no gesture consumed, or any cancel, settles
     * progress to a final state.
     */
    class SwitchGestureDetector extends GestureDetector {

        public SwitchGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
            // A quick second tap is a tap too, not the end of a double tap.
            setOnDoubleTapListener(null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();
            boolean handled = super.onTouchEvent(ev);

            // if the touch ends without a handled gesture, or is cancelled,
            // snap to the nearest state: over the half means checked.
            if (!handled && action == MotionEvent.ACTION_UP
                         || action == MotionEvent.ACTION_CANCEL) {
                // The test above reads as (!handled && UP) || CANCEL, so a cancel snaps even when
                // the detector handled the event; exactly 0.5 snaps to unchecked.
                if (progress > 0.5f) {
                    setCheckedWithAnimation(true, true, true);
                } else {
                    setCheckedWithAnimation(false, true, true);
                }
                // Gives touch interception back to the parent, undoing the request made in onDown.
                getParent().requestDisallowInterceptTouchEvent(false);
                handled = true;
            }

            return handled;
        }
    }

    public SwitchView(Context context) {
        super(context);
        initView();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setOnSwitchValueChangedListener(OnSwitchValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Called from every constructor; loads the drawables, converts the dp fields to pixels,
     * prerenders the track bitmaps, wires up gesture handling and leaves the switch checked.
     */
    private void initView() {

        Resources res = getResources();

        thumbDrawable = res.getDrawable(R.drawable.ic_switch_btn);
        thumbDrawable.setBounds(0, 0,
                                thumbDrawable.getIntrinsicWidth(),
                                thumbDrawable.getIntrinsicHeight());

        DisplayMetrics dm = res.getDisplayMetrics();
        // The int cast truncates; at a density of 2, width 56 becomes 112 and padding 7 becomes
        // 14.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, dm);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, dm);
        thumbMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbMargin, dm);

        Drawable onDrawable = res.getDrawable(R.drawable.ic_switch_on);
        Drawable offDrawable = res.getDrawable(R.drawable.ic_switch_off);

        // Both track drawables are sized to the converted width and height, the same bounds onDraw
        // uses for the alpha layer.
        offDrawable.setBounds(0, 0, width, height);
        onDrawable.setBounds(0, 0, width, height);

        // create bitmap instances for drawing optimization.
        // it means we don't have to draw itself every frame.
        try {
             onBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas onCanvas = new Canvas(onBitmap);
            onDrawable.draw(onCanvas);

             offBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas offCanvas = new Canvas(offBitmap);
            offDrawable.draw(offCanvas);

        } catch (OutOfMemoryError e) {
            // missing bitmaps are skipped when drawing.
        }

        progress = 1f;
        checked = true;

        gestureDetector = new SwitchGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                final int width = SwitchView.this.width;
                // distanceX is the previous x minus the current one, so dragging right makes it
                // negative and raises progress; with width 112 and progress 0.5, a 20px drag right
                // gives 76, and 76/112 is about 0.68.
                int translateX = (int)(width * progress - distanceX);

                // Clamping keeps progress within 0 to 1 however far the finger moves.
                if (translateX < 0) {
                    translateX = 0;
                } else if (translateX > width) {
                    translateX = width;
                }

                setOpenProgress((float) translateX / (float) width);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // to ensure child view prevent parent view from scrolling,
                // we have to disallow to intercept touch event.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a single tap toggles the switch.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                // Toggles against checked, the last settled state, and notifies the listener when
                // the animation ends.
                setCheckedWithAnimation(!checked, true, true);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
        });
    }

     @Override
    public boolean onTouchEvent(final MotionEvent event) {
         final int action = event.getAction();
         // Every event goes to the detector and the view always claims it, so it keeps receiving
         // the rest of the gesture.
         gestureDetector.onTouchEvent(event);
         return true;
    }

    /* Public Methods */

    public boolean isChecked() {
        return checked;
    }

    /**
     * Programmatic change: notify is false, so the listener is not called.
     */
    public void setChecked(boolean checked, boolean animated) {
        setCheckedWithAnimation(checked, animated, false);
    }

    /**
     * Without animation, checked and progress jump to the target and no listener is called, even
     * if notify is true. With animation, any running animator is replaced by a 250 ms one starting
     * at the current progress, so a change begun mid-drag continues from where the thumb is;
     * checked is set and the listener called (when notify is true) only in onAnimationEnd, even if
     * the target equals the old state.
     */
    public void setCheckedWithAnimation(final boolean checked, boolean animated, final boolean notify) {

        if (!animated) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }

            this.checked = checked;
            this.progress = (!checked) ? 0f : 1f;
            invalidate();
            return;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        final float start = progress;
        final float end = (!checked) ? 0f : 1f;

        // ObjectAnimator drives the openProgress property by calling setOpenProgress on each
        // frame.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, //
                                                         "openProgress", //
                                                          start,
                                                          end);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeAllListeners();
                SwitchView.this.checked = checked;
                if (notify && listener != null) {
                    listener.onValueChanged(checked);
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.animator = animator;
        animator.start();
    }

    /**
     * Only stores progress and schedules a redraw; checked is left as is, so a settled state needs
     * setCheckedWithAnimation.
     */
    public void setOpenProgress(float progress) {
        this.progress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All drawing is offset by padding, matching the extra space added in onMeasure.
        canvas.translate(padding, padding);

        // off state
        Bitmap bitmap = offBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0f, 0f, null);
        }

        // on state, faded in by progress
        Bitmap onBitmap = this.onBitmap;
        // Example: progress 0.5 gives alpha 127, so the on image is drawn half transparent over
        // the off image.
        final int alpha = (int)(progress * (float)255f);
        if (onBitmap != null) {
            canvas.saveLayerAlpha(0f, 0f, width, height, alpha, SAVE_FLAGS);
            canvas.drawBitmap(onBitmap, 0f, 0f, null);
            canvas.restore();
        }

        // draw thumb
        int translateX = width;
        if (thumbDrawable != null) {
            final int wBtn = thumbDrawable.getIntrinsicWidth();
            final int hBtn = thumbDrawable.getIntrinsicHeight();

            // The thumb's left edge ends at thumbMargin + (width - 2*thumbMargin - wBtn) *
            // progress, from thumbMargin at 0 to width - thumbMargin - wBtn at 1; vertically it is
            // centered on the track.
            translateX = (int)((translateX - (thumbMargin * 2) - wBtn) * progress)
                       + (wBtn / 2) + thumbMargin;
            int translateY = hBtn / 2;
            canvas.translate(translateX - (wBtn / 2), (height / 2) - translateY);
            thumbDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size is always the track plus padding on each side,
        // e.g. 112+28 by 48+28 at density 2.
        setMeasuredDimension(width + (padding * 2), height + (padding * 2));
    }

    /* Interfaces */

    /**
     * Interface definition for a callback to be invoked
     * when a switch value is changed.
     */
    public interface OnSwitchValueChangedListener {
        public void onValueChanged(boolean checked);
    }
}
