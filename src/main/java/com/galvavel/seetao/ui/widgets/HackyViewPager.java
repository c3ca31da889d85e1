/*
 * While locked, both touch hooks return false without delegating, so the pager neither takes
 * gestures from its children nor pages itself. The flag is changed only through the three public
 * methods and is read on each touch event.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be locked; an IllegalArgumentException thrown
 * while intercepting touch events is caught and ignored.
 */
public class HackyViewPager extends ViewPager {
    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;

        if (!locked) {
            try {
                // A caught exception is printed and reported as not intercepting, leaving the
                // gesture with the children.
                ret = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (!locked) {
            // Exceptions here are not caught.
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * Takes effect from the next touch event.
     */
    public void toggleLocked() {
        locked = !locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
