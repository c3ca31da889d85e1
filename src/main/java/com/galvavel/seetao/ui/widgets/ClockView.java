/*
 * Draws an analog clock: two bitmap hands rotated about a fixed pivot, a center dot, and two
 * centered text lines for the date and time, over a background drawable whose intrinsic size sets
 * the view's size. init loads the drawables, converts the dp settings to pixels, places the hands
 * with updatePointerBounds, and seeds the shared Time and both angles from the current clock.
 * animateToTime refreshes the Time and text, then either snaps the angles or runs two
 * ObjectAnimators that call setHourRotation and setMinuteRotation by property name. onDraw reads
 * hourAngle and minuteAngle on every frame.
 */
package com.galvavel.seetao.ui.widgets;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.helpers.ViewHelper;

public class ClockView extends View {

    private Drawable hourPointer   = null;
    private Drawable minutePointer = null;
    private Drawable centerDot     = null;
    private Drawable background    = null;
    /**
     * The hand pivot, in dp until init converts it to pixels in place; every dimension field below
     * works the same way.
     */
    private int centerX = (int) 18;
    private int centerY = (int) 18;
    /**
     * How far each hand's bounds reach below the pivot, so the hand's base crosses the center.
     */
    private int hourPointerOffset   = 3;
    private int minutePointerOffset = 3;
    /**
     * Clockwise degrees from the drawable's upright pose; after an animation it can sit above 360
     * until createRotationAnimator folds it back.
     */
    private float hourAngle;
    private float minuteAngle;
    private ValueAnimator hourAnimator;
    private ValueAnimator minuteAnimator;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Holds the instant last shown; animateToTime compares against it before overwriting it to
     * pick a rotation direction.
     */
    private Time   time;
    private Paint  textPaint;
    private String dateText;
    private int    dateWidth;
    private String timeText;
    private int    timeWidth;
    /**
     * Left inset for the text; both lines are centered in the width to the right of it.
     */
    private int    horizontalPadding = 28;
    private int    dateBaselineY     = 20;
    private int    textSize          = 10;
    private int    lineSpacing       = 2;

    public ClockView(Context context) {
        super(context);
        init();
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Dimension conversion must come before updatePointerBounds and setTextSize, which read the
     * converted fields, and textPaint must exist before updateDisplayText measures text with it.
     */
    @SuppressWarnings("deprecation")
    private void init() {
        Resources resources = this.getResources();
        // 相关配置资源
        background = resources.getDrawable(R.drawable.bg_clock);
        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackgroundDrawable(background);
        } else {
            this.setBackground(background);
        }
        // The casts that follow require the hand resources to decode as BitmapDrawable.
        hourPointer = resources.getDrawable(R.drawable.ic_clock_hour_pointer);
        ((BitmapDrawable)hourPointer).setAntiAlias(true);
        minutePointer = resources.getDrawable(R.drawable.ic_clock_minute_pointer);
        ((BitmapDrawable)minutePointer).setAntiAlias(true);
        centerDot = resources.getDrawable(R.drawable.ic_clock_dot);

        // 相关配置单位更换为像素
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Each value is multiplied by screen density and truncated; for example 18 dp at density
        // 1.5 gives 27 px.
        centerX = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, centerX, displayMetrics);
        centerY = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, centerY, displayMetrics);
        hourPointerOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, hourPointerOffset, displayMetrics);
        minutePointerOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, minutePointerOffset, displayMetrics);
        horizontalPadding = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, displayMetrics);
        dateBaselineY = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dateBaselineY, displayMetrics);
        textSize = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics);
        lineSpacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, lineSpacing, displayMetrics);

        updatePointerBounds();

        // 文字
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        // 时间初始化
        time = new Time();
        // Angles come from the whole hour and minute only, so at 3:45 the hour hand sits at 90°
        // and the minute hand at 270°.
        updateDisplayText(System.currentTimeMillis());
        hourAngle = hourToAngle(time.hour);
        minuteAngle = minuteToAngle(time.minute);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Rotated bitmaps are drawn through a software layer whose paint has filtering and
        // anti-aliasing turned on.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        this.setWillNotDraw(false);
    }

    /**
     * Each hand is centered horizontally on the pivot with its bottom edge offset px below it, so
     * rotation swings it around its base; a 10x60 hand with offset 4 and pivot (27,27) gets bounds
     * (22,-29,32,31).
     */
    private void updatePointerBounds() {
        int x = centerX;
        int y = centerY;
        Drawable drawable;
        int     width, height;
        
        drawable = hourPointer;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        drawable.setBounds(x - (width / 2), y - height + hourPointerOffset, x + (width / 2), y + hourPointerOffset);

        drawable = minutePointer;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        drawable.setBounds(x - (width / 2), y - height + minutePointerOffset, x + (width / 2), y + minutePointerOffset);

        drawable = centerDot;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        drawable.setBounds(x - (width / 2), y - (height / 2), x + (width / 2), y + (height / 2));
    }

    /**
     * Always animates; use animateToTime with false to jump.
     */
    public void setTime(long millis) {
        animateToTime(millis, true);
    }

    public void animateToTime(long millis, boolean animate) {
        if (!animate) {
            // Cancelling first keeps a running animator from overwriting the snapped angles on its
            // next frame.
            cancelAnimators();
            updateDisplayText(millis);
            hourAngle = hourToAngle(time.hour);
            minuteAngle = minuteToAngle(time.minute);
            invalidate();
            return;
        }

        cancelAnimators();
        float startHour, endHour, startMinute, endMinute;
        startHour = hourAngle;
        startMinute = minuteAngle;
        // Must run before updateDisplayText replaces time: a later instant turns the hands
        // clockwise, an earlier or equal one counterclockwise.
        boolean clockwise = millis > time.toMillis(true);
        updateDisplayText(millis);
        endHour = hourToAngle(time.hour);
        endMinute = minuteToAngle(time.minute);
        // The property names resolve to setHourRotation and setMinuteRotation.
        hourAnimator = createRotationAnimator("hourRotation", startHour, endHour, HOUR_ANIM_DURATION, clockwise);
        minuteAnimator = createRotationAnimator("minuteRotation", startMinute, endMinute, MINUTE_ANIM_DURATION, clockwise);
        hourAnimator.start();
        minuteAnimator.start();
    }

    private void updateDisplayText(long millis) {
        time.set(millis);

        // Time.month counts from 0, hence the +1; both format strings take two integers.
        dateText = String.format(this.getResources().getString(R.string.text_date_format), time.month + 1, time.monthDay);
        // Widths are cached so onDraw can center the text without measuring each frame.
        dateWidth = (int)textPaint.measureText(dateText);

        timeText = String.format(this.getResources().getString(R.string.text_time_format), time.hour, time.minute);
        timeWidth = (int) textPaint.measureText(timeText);
    }

    /**
     * A start or end above 360 is folded back once, then one end is raised by 360 so the hand
     * travels in the requested direction; clockwise 330 to 30 becomes 330 to 390, counterclockwise
     * 30 to 330 becomes 390 to 330. Equal angles yield a full turn either way.
     */
    private ValueAnimator createRotationAnimator(String property, float startAngle,
                                                 float endAngle, int duration, boolean clockwise) {
        // 值归一化
        if (startAngle > 360) {
            startAngle = startAngle - 360.0f;
        }

        if (endAngle > 360) {
            endAngle = endAngle - 360.0f;
        }

        if (clockwise && startAngle >= endAngle) {
            endAngle += 360.0f;
        } else if (!clockwise && startAngle <= endAngle) {
            startAngle += 360.0f;
        }

        ValueAnimator animator = ObjectAnimator.ofFloat(this, property, startAngle, endAngle);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Listeners are stripped before cancel so no callback runs; the angles stay at their current
     * in-between values and become the start of the next animation.
     */
    private void cancelAnimators() {
        if (hourAnimator != null) {
            hourAnimator.removeAllListeners();
            hourAnimator.removeAllUpdateListeners();
            hourAnimator.cancel();
            hourAnimator = null;
        }

        if (minuteAnimator != null) {
            minuteAnimator.removeAllListeners();
            minuteAnimator.removeAllUpdateListeners();
            minuteAnimator.cancel();
            minuteAnimator = null;
        }
    }

    /**
     * Each hand is drawn inside save, rotate and restore so its rotation cannot leak to the next
     * hand or to the dot, which is drawn last, on top and unrotated.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = centerX;
        int y = centerY;
        float degrees = hourAngle;
        canvas.save();
        canvas.rotate(degrees, x, y);
        hourPointer.draw(canvas);
        canvas.restore();

        degrees = minuteAngle;
        canvas.save();
        canvas.rotate(degrees, x, y);
        minutePointer.draw(canvas);
        canvas.restore();
        centerDot.draw(canvas);

        // With width 200, inset 42 and a 60 px date, the date starts at x = 42 + (158 - 60) / 2 =
        // 91; the time baseline sits textSize plus lineSpacing below the date baseline.
        final int  contentWidth = this.getWidth() - horizontalPadding;
        canvas.drawText(dateText, horizontalPadding + (contentWidth - dateWidth) / 2, dateBaselineY, textPaint);
        canvas.drawText(timeText, horizontalPadding + (contentWidth - timeWidth) / 2, dateBaselineY + textSize + lineSpacing, textPaint);
    }

    /**
     * 30° per hour on a 12-hour dial: hour 15 gives 90°.
     */
    private static float hourToAngle(int hour) {
        return (hour % 12) * 360.0f / 12.0f;
    }

    /**
     * 6° per minute: minute 45 gives 270°.
     */
    private static float minuteToAngle(int minute) {
        return 360.0f * minute / 60.0f;
    }

    /**
     * Public so the hour animator can find it by name; it calls this on each frame.
     */
    public void setHourRotation(float angle) {
        hourAngle = angle;
        ViewHelper.refreshView(this);
    }

    public void setMinuteRotation(float angle) {
        minuteAngle = angle;
        ViewHelper.refreshView(this);
    }

    /**
     * Ignores the parent's measure specs and always takes the background's intrinsic size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable   d = this.background;
        final int w, h;
        w = d.getIntrinsicWidth();
        h = d.getIntrinsicHeight();
        setMeasuredDimension(w, h);
    }

    /**
     * Durations in milliseconds.
     */
    private static final int HOUR_ANIM_DURATION   = 850;
    private static final int MINUTE_ANIM_DURATION = 550;
}
