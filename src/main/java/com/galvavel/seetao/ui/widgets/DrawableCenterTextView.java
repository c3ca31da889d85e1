/*
 * Centers a left compound drawable together with its text as one block, instead of keeping the
 * drawable at the left edge. After inflation a horizontally centered gravity is swapped for left
 * gravity, so TextView lays the drawable and text out from the left. onDraw then shifts the canvas
 * right by half the free width, which puts the whole block in the middle.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
    /**
     * Only onFinishInflate sets this, so a view built in code keeps false and always takes the
     * shifting path.
     */
    private boolean useDefaultDraw = false;

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only CENTER_HORIZONTAL (which TextView stores with TOP added) or CENTER are rewritten. Any
        // other gravity, including those combined with extra flags, keeps default drawing.
        final int gravity = this.getGravity();
        if (gravity == (Gravity.CENTER_HORIZONTAL | Gravity.TOP)) {
            this.setGravity(Gravity.LEFT);
        } else if (gravity == Gravity.CENTER) {
            this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            useDefaultDraw = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useDefaultDraw) {
            super.onDraw(canvas);
            return;
        }

        // Only the left drawable, index 0, is measured; without one nothing is shifted and drawing
        // stays left-aligned.
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            Drawable drawable = drawables[0];
            if (drawable != null) {
                float textWidth = this.getPaint().measureText(this.getText().toString());
                int drawablePadding = this.getCompoundDrawablePadding();
                int drawableWidth = drawable.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // With width 300, padding 20 on each side, text 100, drawable 24 and drawable
                // padding 8, the block is 132 wide and shifts by (260 - 132) / 2 = 64.
                canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
