/*
 * Displays one option of a vote as a list or grid cell, with a title, an optional image and a
 * result count or percentage. setVote picks the status view that draws progress and the checked
 * state. bind fills in the texts. Once the user has voted or the vote has ended, bind shows the
 * result, sets the status view to the option's share of voters, and hands the normal and highlight
 * colors to ColorAnimator on the "tintColor" property. Before that, bind only applies the option's
 * stored checked state. setTintColor passes every tint to the status view, and in display type 2
 * it also recolors the texts.
 */
package com.galvavel.seetao.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Vote;
import com.galvavel.seetao.ui.base.ColorAnimator;
import com.galvavel.seetao.utils.AppUtils;
import com.galvavel.seetao.utils.ImageHelper;

/**
 * Vote option list item display layout.
 */
public class VoteOptionListItemView extends RelativeLayout implements Binder<Vote.Option>, GridCell<Vote.Option> {

    /**
     * Milliseconds the progress bar takes to grow from zero when progress animation is on.
     */
    public static final int PROGRESS_ANIMATION_DURATION = 350;
    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.progress) TextView mProgressTV;
    @InjectView(R.id.image) @Optional ImageView mImageView;

    /**
     * Null until setVote runs. Every status call checks for null first.
     */
    private StatusView statusView;
    /**
     * Stays 0, a fully transparent color, unless setHighlightColor is called.
     */
    private int highlightColor;
    private int normalColor;
    /**
     * The tint applied most recently. updateChecked animates from it, so a toggle starts at the
     * color shown now.
     */
    private int tintColor;
    private Vote.Option option;
    private Vote vote;
    /**
     * Off by default, so bind sets the progress at once instead of growing it.
     */
    private boolean enableProgressAnimating;
    private ColorAnimator colorAnimator;

    public VoteOptionListItemView(Context context) {
        super(context);
        init();
    }

    public VoteOptionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoteOptionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A ViewGroup skips its own drawing by default. Clearing this flag lets the view draw.
        setWillNotDraw(false);
        normalColor = getResources().getColor(R.color.gray_divider);
        colorAnimator = new ColorAnimator();
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setEnableProgressAnimating(boolean enable) {
        enableProgressAnimating = enable;
    }

    public void setTintColor(int color) {
        this.tintColor = color;
        if (statusView != null) {
            statusView.setTintColor(color);
        }

        // Only in display type 2, where the image draws the status, are the title and progress
        // texts recolored. A tint equal to the normal color is swapped for the dark gray text
        // color instead.
        if (vote != null && vote.displayType == 2 && mTitle != null) {
            if (color == normalColor) {
                color = getResources().getColor(R.color.dark_gray_text);
            }

            mTitle.setTextColor(color);
            mProgressTV.setTextColor(color);
            // Schedules the redraw of both texts for the next animation frame.
            ViewCompat.postInvalidateOnAnimation(mTitle);
            ViewCompat.postInvalidateOnAnimation(mProgressTV);
        }
    }

    /**
     * Target of the "progress" animation that bind starts. The value is the option's fraction of
     * the total voters.
     */
    public void setProgress(float progress) {
        if (statusView != null) {
            statusView.setProgress(progress);
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Must be called before bind, which reads vote. For displayType 2 the image is the status
     * view, and for any other type it is the title. The cast throws if the view does not implement
     * StatusView. A missing image leaves statusView null, and the status calls are then skipped.
     */
    public void setVote(Vote vote) {
        this.vote = vote;
        if (vote.displayType != 2) {
            statusView = (StatusView) mTitle;
        } else {
            statusView = (StatusView) mImageView;
        }

        if (statusView != null) {
            statusView.setVoted(vote.isUserVoted);
        }
    }

    @Override public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    /**
     * Results appear once the user has voted or the vote has ended. Before setVote this returns
     * false.
     */
    private boolean shouldShowProgress() {
        return vote != null && (vote.isUserVoted || vote.status == Vote.STATUS_ENDED);
    }

    @Override public void bind(Vote.Option item) {
        option = item;
        // A null item only clears the stored option, and the views keep their earlier content.
        if (item != null) {
            mTitle.setText(item.title);

            // The image is loaded only for the image display type, and only when the layout has an
            // image view.
            if (vote.displayType == Vote.DISPLAY_TYPE_IMAGE && mImageView != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // CircularImageView fails on a null drawable, which the default options set while loading.
                imageLoader.displayImage(item.imageUrl, mImageView, ImageHelper.createOptionsBuilder()
                        .showImageOnLoading(R.drawable.scan_result_item_gray_circle)
                        .showImageForEmptyUri(R.drawable.scan_result_item_gray_circle).build());
            }

            // Both branches set the enabled state, so a view bound earlier to another vote never
            // keeps an old value.
            if (vote.status == Vote.STATUS_NOT_STARTED) {
                mTitle.setEnabled(false);
            } else {
                mTitle.setEnabled(true);
            }

            if (shouldShowProgress()) {
                mProgressTV.setVisibility(View.VISIBLE);

                // When mostOptionCount exceeds 1, the formatted count is shown. Otherwise the
                // share of voters is shown: 30 of 120 gives 0.25, which rounds to "25%".
                if (vote.mostOptionCount > 1) {
                    mProgressTV.setText(AppUtils.formatCount(option.voteCount));
                } else {
                    float progress = (float) option.voteCount / vote.totalVotePersons;
                    mProgressTV.setText(Integer.toString(Math.round(progress * 100)) + "%");
                }

                // The bar length uses the share of voters in both text modes.
                float curProgress = (float) option.voteCount / vote.totalVotePersons;

                if (enableProgressAnimating) {
                    // Animates through setProgress from 0 up to the option's share.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress",  0, curProgress);
                    animator.setDuration(PROGRESS_ANIMATION_DURATION);
                    animator.start();
                } else {
                    setProgress(curProgress);
                }

                // Runs whether or not this option was the one chosen, so every result row is
                // handed the same normal-to-highlight pair.
                colorAnimator.animate(this, normalColor, highlightColor, "tintColor");
            } else {
                mProgressTV.setVisibility(View.GONE);
                // Before results, the row shows its stored checked flag without animation.
                updateChecked(item.isChecked, false);
            }
        }
    }

    /**
     * Sets the check state on the status view and moves the tint to the highlight or normal color,
     * either animated from the current tint or in one step. It then writes the state back into the
     * option, so isChecked and later binds see it.
     */
    public void updateChecked(boolean checked, boolean animate) {
        if (statusView != null) {
            statusView.setChecked(checked);
        }

        if (checked) {
            if (animate) {
                colorAnimator.animate(this, tintColor, highlightColor, "tintColor");
            } else {
                setTintColor(highlightColor);
            }
        } else {
            if (animate) {
                colorAnimator.animate(this, tintColor, normalColor, "tintColor");
            } else {
                setTintColor(normalColor);
            }
        }

        if (option != null) {
            option.isChecked = checked;
        }
    }

    public boolean isChecked() {
        return option == null ? false : option.isChecked;
    }

    /**
     * Needs an option bound with a non-null item first, and always animates the change.
     */
    public void toggle() {
        updateChecked(!option.isChecked, true);
    }

    /**
     * Implemented by the two drawing views below. The item view reaches whichever one setVote
     * picked only through these four calls.
     */
    interface StatusView {
        public void setProgress(float progress);
        public void setTintColor(int color);
        public void setChecked(boolean checked);
        public void setVoted(boolean voted);
    }

    /**
     * A circular image with an arc border that grows clockwise by the progress fraction.
     */
    public static class ImageStatusView extends CircularImageView implements StatusView {

        /**
         * Extra inset in pixels between the view edge and the arc stroke.
         */
        private static final float BORDER_PADDING = 4;
        private float progress;
        private boolean checked;
        /**
         * setVoted stores the flag but does not redraw, so the change appears at the next
         * invalidate.
         */
        private boolean voted;
        private Paint paint;
        private int tintColor;
        private RectF arcBounds = new RectF();
        private float borderWidth;

        public ImageStatusView(Context context) {
            super(context);
            initPaint();
        }

        public ImageStatusView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        public ImageStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaint();
        }

        void initPaint() {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            // The stroke width comes from a dimension resource and also sets the arc inset in
            // onLayout.
            borderWidth = getResources().getDimensionPixelSize(R.dimen.vote_image_option_border_width);
            paint.setStrokeWidth(borderWidth);
            paint.setAntiAlias(true);
        }

        public void setProgress(float progress) {
            this.progress = progress;
            ViewCompat.postInvalidateOnAnimation(this);
        }

        @Override public void setChecked(boolean checked) {
            this.checked = checked;
            invalidate();
        }

        @Override public void setTintColor(int color) {
            this.tintColor = color;
            ViewCompat.postInvalidateOnAnimation(this);
        }

        @Override public void setVoted(boolean voted) {
            this.voted = voted;
        }

        @Override public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(tintColor);
            float sweep;

            // A checked option before voting gets a full ring. Otherwise the ring covers the
            // progress, so 0.25 gives 90 degrees.
            if (checked && !voted) {
                sweep = 360;
            } else {
                sweep = 360 * progress;
            }
            // Starting at -90 puts the arc's start at the top, because 0 degrees on a Canvas
            // points right.
            canvas.drawArc(arcBounds, -90, sweep, false, paint);
        }

        @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Insets by half the stroke so the stroke stays inside the view. E.g. a border of 4
            // and a width of 100 give left 6.5 and right 93.5.
            arcBounds.left = borderWidth / 2.0f + BORDER_PADDING + 0.5f;
            // Same inset as the left edge, applied from the top.
            arcBounds.top = borderWidth / 2.0f + BORDER_PADDING + 0.5f;
            arcBounds.right = getMeasuredWidth() - borderWidth / 2.0f - BORDER_PADDING - 0.5f;
            arcBounds.bottom = getMeasuredHeight() - borderWidth / 2.0f - BORDER_PADDING - 0.5f;
        }
    }

    /**
     * Title text drawn over a filled rectangle whose width is the progress fraction of the view
     * width.
     */
    public static class TextStatusView extends TextView implements StatusView {
        private float progress;
        private boolean checked;
        private boolean voted;
        private Paint paint;
        private int tintColor;
        private Rect bounds = new Rect();

        public TextStatusView(Context context) {
            super(context);
            initPaint();
        }

        public TextStatusView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        public TextStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaint();
        }

        void initPaint() {
            paint = new Paint();
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.FILL);
        }

        public void setProgress(float progress) {
            this.progress = progress;
            ViewCompat.postInvalidateOnAnimation(this);
        }

        public void setTintColor(int color) {
            this.tintColor = color;
            ViewCompat.postInvalidateOnAnimation(this);
        }

        /**
         * Stores the flag only. The bar changes at the next redraw, for example one caused by
         * setTintColor.
         */
        @Override public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override public void setVoted(boolean voted) {
            this.voted = voted;
        }

        @Override protected void onDraw(Canvas canvas) {
            int width = getMeasuredWidth();
            bounds.left = 0;
            if (checked && !voted) {
                bounds.right = width;
            } else {
                // For example, a width of 300 with progress 0.4 gives a right edge at 120.
                bounds.right = (int) (width * progress);
            }
            bounds.top = 0;
            bounds.bottom = getMeasuredHeight();
            paint.setColor(tintColor);
            canvas.drawRect(bounds, paint);

            // The text is drawn after the rectangle, so it sits on top of the bar.
            super.onDraw(canvas);
        }


    }
}
