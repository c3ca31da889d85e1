/*
 * One-line, centered text tag with a left- or right-pointing background and a
 * RedLineAnimatingLayer painted over its text. setDirection picks the background and the side the
 * layer sits on. computeBounds uses the same direction to place the tag beside an anchor point
 * inside an image's drawable bounds. The animation starts when the view is attached, regains
 * window focus or becomes visible, and stops on the opposite events.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.RedLineAnimatingLayer;

public class TagView extends TextView
{
    private static final String TAG = "TagView";
    private static final float SCALE = 5.33F;
    /**
     * Gap between the anchor point and the tag's near edge: 8 dp, converted to pixels in init.
     */
    private int tagOffset = 8;
    private boolean leftDirection;
    private RedLineAnimatingLayer animatingLayer;

    public TagView(Context context)
    {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        animatingLayer = new RedLineAnimatingLayer(this);
        setGravity(Gravity.CENTER);
        setLines(1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_mini));
        setTextColor(getResources().getColor(R.color.black_text));
        // Converts the field in place, so init must run only once per instance; only the
        // constructors call it.
        tagOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagOffset, getResources().getDisplayMetrics());
    }

    /**
     * A left tag sits to the left of its anchor, so the layer is aligned right, toward the anchor;
     * a right tag is the mirror case.
     */
    public void setDirection(boolean isLeft)
    {
        if (isLeft)
        {
            setBackgroundResource(R.drawable.sel_bg_tag_left);
            animatingLayer.setGravity(Gravity.RIGHT);
        }
        else
        {
            setBackgroundResource(R.drawable.sel_bg_tag_right);
            animatingLayer.setGravity(Gravity.LEFT);
        }
        this.leftDirection = isLeft;
    }

    /**
     * Writes the tag's rectangle into outputRect. The tag is measured at its natural size and
     * scaled. It is then placed beside the anchor with a scaled offset, centered vertically on it,
     * and pushed back inside the bounds. Example: with bounds left 0 and width 1000 and imageWidth
     * 500, centerX 100 gives l = 200. With a measured width of 80, scale 1 and a 16 px offset, a
     * left tag gets l = 200 - 96 = 104.
     */
    public void computeBounds(Rect outputRect, float imageWidth, float centerX,
                              float centerY, RectF fullDrawableBounds, float scale)
    {
        // map the tag point from image coordinates into the drawable bounds
        float scaleRatio = fullDrawableBounds.width() / imageWidth;
        int l = (int) (fullDrawableBounds.left + centerX * scaleRatio);
        int t = (int) (fullDrawableBounds.top + centerY * scaleRatio);

        // Unconstrained specs give the tag's natural size regardless of any parent.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = (int)(getMeasuredWidth()*scale);
        int height = (int)(getMeasuredHeight()*scale);
        int offset = (int) (tagOffset*scale);
        if (leftDirection)
        {
            l -= width + offset;
        }
        else
        {
            l += offset;
        }
        t -= height / 2;
        // Left and top are clamped before right and bottom, so a tag larger than the bounds ends
        // up against the right or bottom edge.
        if (l < fullDrawableBounds.left)
        {
            l = (int) fullDrawableBounds.left;
        }
        if (t < fullDrawableBounds.top)
        {
            t = (int) fullDrawableBounds.top;
        }

        if (l + width > fullDrawableBounds.right)
        {
            l =(int) (fullDrawableBounds.right - width);
        }

        if (t + height > fullDrawableBounds.bottom)
        {
            t = (int) (fullDrawableBounds.bottom - height);
        }

        outputRect.left = l;
        outputRect.top = t;
        outputRect.right = l + width;
        outputRect.bottom = t + height;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (animatingLayer != null)
        {
            animatingLayer.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        animatingLayer.stop();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        animatingLayer.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        if (animatingLayer != null)
        {
            if (hasWindowFocus)
            {
                animatingLayer.start();
            }
            else
            {
                animatingLayer.stop();
            }
        }
    }

    public void stopAnimation()
    {
        animatingLayer.stop();
    }

    /**
     * Sets the direction before the text, giving a tag ready for computeBounds.
     */
    public static TagView create(Context context, boolean isLeft, String text)
    {
        TagView tagView = new TagView(context);
        tagView.setDirection(isLeft);
        tagView.setText(text);
        return tagView;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Reached for visibility changes of this view or of an ancestor; any state other than
        // VISIBLE stops the layer.
        if (visibility == VISIBLE)
        {
            animatingLayer.start();
        }
        else
        {
            animatingLayer.stop();
        }
    }
}
