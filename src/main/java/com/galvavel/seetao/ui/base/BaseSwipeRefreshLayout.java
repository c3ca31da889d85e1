package com.galvavel.seetao.ui.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Swipe-to-refresh base of the app's widgets.SwipeRefreshLayout: the support library's
 * SwipeRefreshLayout already has everything its callers use (OnRefreshListener,
 * setColorSchemeResources, canChildScrollUp, setRefreshing).
 */
public class BaseSwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public BaseSwipeRefreshLayout(Context context) {
        super(context);
    }

    public BaseSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
