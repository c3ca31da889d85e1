/*
 * Stand-in for GreenDroid's greendroid.widget.PageIndicator (the library is not served by any
 * registry): a row of dots, one per page, with the active page's dot filled. The dot count comes
 * from the layout attribute "dotCount" (attrs_start.xml) or, once a ViewPager is attached with
 * setViewPager, from its adapter; the pager's page changes move the active dot and are passed on to
 * the listener given to setOnPageChangeListener.
 */
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int ACTIVE_COLOR = 0xFFFFFFFF;
    private static final int INACTIVE_COLOR = 0x80404040;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int dotCount;
    private int activeDot;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
        int attr = context.getResources().getIdentifier("dotCount", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            dotCount = a.getInt(0, 0);
            a.recycle();
        }
    }

    public void setActiveDot(int index) {
        activeDot = index;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().unregisterDataSetObserver(observer);
        }
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(observer);
        }
        int count = getDotCount();
        setActiveDot(count == 0 ? 0 : pager.getCurrentItem() % count);
        requestLayout();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }
        return dotCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int count = getDotCount();
        setActiveDot(count == 0 ? 0 : position % count);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getDotCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getDotCount();
        float left = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == activeDot ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawCircle(left + i * spacing, cy, i == activeDot ? radius * 1.3f : radius, paint);
        }
    }
}
