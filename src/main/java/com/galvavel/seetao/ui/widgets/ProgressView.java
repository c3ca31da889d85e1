/*
 * Static helpers that put a progress overlay, inflated from a layout, into a ViewGroup and find it
 * again by a fixed tag. Showing first removes any tagged overlay so calls replace instead of
 * stacking; the Activity variants work on the window's decor view. In modal mode the overlay is
 * clickable, so it takes touches that would otherwise reach views beneath it.
 */
package com.galvavel.seetao.ui.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavel.seetao.R;

/**
 * Progress View 的显示, 支持加入 Activity 视图树或者添加指定的 ViewGroup
 * 同样的加入能够检测 previous 视图并加以 Replace
 */
public class ProgressView {
    private static final String TAG = "ProgressViewTag";

    public static void show(Activity activity) {
        // The decor view is used, so the overlay is added at the top of the window's view tree and
        // drawn over its other children.
        ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView());
        showIn(contentView, false);
    }

    /**
     * 在 Activity 视图树模态的方式显示 ProgressView
     *
     * @param activity 附着的 Activity
     * @param modal 模态化
     */
    public static void show(Activity activity, boolean modal) {
        ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView());
        showIn(contentView, modal);
    }

    public static void hide(Activity activity) {
        ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView());
        hideIn(contentView);
    }

    public static boolean hasProgress(ViewGroup parent) {
        // findViewWithTag searches the whole subtree, including the parent itself.
        return parent.findViewWithTag(TAG) != null;
    }

    public static boolean isShowing(Activity activity) {
        ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView());
        return hasProgress(contentView);
    }

    public static void showIn(ViewGroup parent, boolean modal) {
        // Removing the previous tagged view first keeps at most one overlay from these calls in
        // the parent.
        hideIn(parent);
        View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress, parent, false);
        progressView.setTag(TAG);
        if (modal) {
            // A clickable overlay consumes taps; without modal they pass through to the views
            // below.
            progressView.setClickable(true);
        }
        parent.addView(progressView);
    }

    public static void hideIn(ViewGroup parent) {
        View view = parent.findViewWithTag(TAG);
        if (view != null) {
            parent.removeView(view);
        }
    }

}
