/*
 * Sizes an image to the width the parent offers and derives the height from an aspect ratio: the
 * one given to setAspectRatio, or else the drawable's intrinsic proportions. With flexibility off,
 * or with neither source available, ImageView's own measuring applies. Both setters request a new
 * layout, and center-crop scaling fills whatever box results.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlexibleHeightImageView extends ImageView {
    private int     aspectWidth  =  0;
    private int     aspectHeight = 0;
    private boolean flexible = true;

    public FlexibleHeightImageView(Context context) {
        super(context);
        init();
    }

    public FlexibleHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setScaleType(ScaleType.CENTER_CROP);
    }

    public void setEnableFlexibility(boolean flexible) {
        this.flexible = flexible;
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = this.getDrawable();
        if (flexible) {
            // An aspect width of 0 means no explicit ratio, which also keeps the division below
            // from running with a zero divisor.
            if (aspectWidth != 0) {
                final int width, height;
                // The spec mode is ignored, so the height follows whatever size the parent passes.
                width = MeasureSpec.getSize(widthMeasureSpec);
                // Width 320 at 16:9 gives ceil(180.0) = 180; ceil rounds any fractional height up.
                height = (int) Math.ceil((float) width * (float)aspectHeight / aspectWidth);
                setMeasuredDimension(width, height);
                return;
            } else if (drawable != null){
                final int width, height;
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = (int) Math.ceil((float) width * (float)drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                setMeasuredDimension(width, height);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(int width, int height) {
        aspectWidth  = width;
        aspectHeight = height;
        this.requestLayout();
    }
}
