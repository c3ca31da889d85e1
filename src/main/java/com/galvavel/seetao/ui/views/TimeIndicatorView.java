/*
 * Shows a progress bar with a start time, an end time and a moving label for the current time, all
 * given in seconds and shown as minutes:seconds. After inflation the children are bound and the
 * label margin is converted to pixels. setTimeRange must run before setCurrentTime, because the
 * current position is measured against the stored range. setCurrentTime animates the private
 * factor from its last value to the new fraction. On each frame setFactor widens the indicator
 * line and slides the label along with it, keeping the label clear of the start and end labels
 * where room allows.
 */
package com.galvavel.seetao.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;

/**
 * 时间进度指示器
 */
public class TimeIndicatorView extends RelativeLayout {

    /**
     * Time in milliseconds for the slide from the old position to the new one.
     */
    private static final int ANIMATION_DURATION = 500;

    @InjectView(R.id.start_time)TextView mStartTimeTV;
    @InjectView(R.id.end_time)TextView mEndTimeTV;
    @InjectView(R.id.indicator_text)TextView mIndicatorText;
    @InjectView(R.id.indicator_line)View mIndicatorLine;
    @InjectView(R.id.bg_indicator)View mIndicatorBg;

    /**
     * Fraction of the range that is drawn now. It is also the start value of the next animation,
     * so a new time continues from wherever the last animation stopped.
     */
    private float factor = 0;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ObjectAnimator mAnimator;
    /**
     * Gap in dp between the moving label and the fixed labels. onFinishInflate overwrites it with
     * the pixel value, so it holds pixels from then on.
     */
    private int textMargin = 5;

    private long startTime;
    private long endTime;

    public TimeIndicatorView(Context context) {
        super(context);
    }

    public TimeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        // For example, at display density 2 the 5 dp becomes 10 px.
        textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textMargin, getResources().getDisplayMetrics());
    }

    public void setTimeRange(long startTime, long endTime) {
        mStartTimeTV.setText(formatTime(startTime));
        mEndTimeTV.setText(formatTime(endTime));

        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setCurrentTime(long currentTime) {
        mIndicatorText.setText(formatTime(currentTime));

        // For example, a range of 60 to 180 with a current time of 120 gives (120 - 60) / 120 =
        // 0.5. A time outside the range gives a fraction below 0 or above 1.
        float newFactor = (float) (currentTime - startTime) / (endTime - startTime);

        // Cancelling first stops two animators from writing factor at once, and the new animator
        // starts from the value the old one reached.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // ObjectAnimator finds setFactor from the property name "factor", so renaming that method
        // would stop the animation.
        mAnimator = ObjectAnimator.ofFloat(this, "factor", factor, newFactor);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setInterpolator(interpolator);
        mAnimator.start();
    }

    public void setFactor(float f) {
        factor = f;

        RelativeLayout.LayoutParams lineLayoutParams = (LayoutParams) mIndicatorLine.getLayoutParams();
        // The line width is the fraction times the background width, so 0.5 on a 400 px background
        // gives 200 px.
        int startWidth = (int) (mIndicatorBg.getWidth() * f);

        lineLayoutParams.width = startWidth;

        mIndicatorLine.setLayoutParams(lineLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mIndicatorText.getLayoutParams();

        // Centres the label on the right end of the line. For a line whose left edge is at 20,
        // with width 200 and a label 60 wide, leftMargin is 200 + 20 - 30 = 190.
        layoutParams.leftMargin = startWidth  + (mIndicatorLine.getLeft() - mIndicatorText.getWidth() / 2);

        //不覆盖start time text
        if (layoutParams.leftMargin < mStartTimeTV.getRight() + textMargin) {
            layoutParams.leftMargin = mStartTimeTV.getRight() + textMargin;
        }

        //不覆盖end time
        if (layoutParams.leftMargin + mIndicatorText.getWidth() + textMargin > mEndTimeTV.getLeft()) {
            // This check runs second, so when both limits apply the label sits textMargin to the
            // left of the end label, even if that overlaps the start label.
            layoutParams.leftMargin = mEndTimeTV.getLeft() - textMargin - mIndicatorText.getWidth();
        }

        mIndicatorText.setLayoutParams(layoutParams);
    }

    /**
     * For example, 125 gives 2:05. Minutes are never folded into hours, so 3700 gives 61:40.
     */
    private static String formatTime(long timeInSeconds) {
        final int seconds = 60;

        long minute = timeInSeconds / seconds;
        long second = timeInSeconds % seconds;

        return String.format("%d:%02d", minute, second);
    }
}
