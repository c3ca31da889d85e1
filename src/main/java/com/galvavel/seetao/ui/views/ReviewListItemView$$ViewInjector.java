/*
 * Wires a ReviewListItemView to its layout. It stores seven child views in the item's fields and
 * attaches five listeners: a long-click handler on the content, and click handlers on up, down,
 * the target title and share. reset clears only the fields and leaves the listeners attached to
 * their views.
 */
package com.galvavel.seetao.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ReviewListItemView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.views.ReviewListItemView target, Object source) {
        target.mAvatar = (com.pkmmte.view.CircularImageView) finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
        target.mUserName = (android.widget.TextView) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
        // A single lookup serves both the field and its listener, so the description string names
        // both for the failure raised when the id is missing.
        View view = finder.findRequiredView(source, R.id.content, "field 'mContent' and method 'onLongClickContent'");
        target.mContent = (android.widget.TextView) view;
        view.setOnLongClickListener(
                new android.view.View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(
                            android.view.View v
                    ) {
                        // The listener returns whatever target.onLongClick reports, so a false
                        // result leaves the long press unconsumed.
                        return target.onLongClick();
                    }
                }
        );
        target.mTime = (android.widget.TextView) finder.findRequiredView(source, R.id.time, "field 'mTime'");
        view = finder.findRequiredView(source, R.id.up, "field 'mUp' and method 'onUpclick'");
        target.mUp = (android.widget.TextView) view;
        // Click listeners ignore the clicked view and simply call the matching handler on target.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.onUpClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.down, "field 'mDown' and method 'onDownClick'");
        target.mDown = (android.widget.TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.onDownClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.target_title, "field 'mTargetTitle' and method 'onTargetClick'");
        target.mTargetTitle = (android.widget.TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.onTargetClick();
                    }
                }
        );
        // The share view is looked up only to attach its listener; no field keeps it, so reset has
        // nothing to clear for it.
        finder.findRequiredView(source, R.id.share, "method 'onShareClick'").setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View v
                    ) {
                        target.onShareClick();
                    }
                }
        );
    }

    public static void reset(com.galvavel.seetao.ui.views.ReviewListItemView target) {
        target.mAvatar = null;
        target.mUserName = null;
        target.mContent = null;
        target.mTime = null;
        target.mUp = null;
        target.mDown = null;
        target.mTargetTitle = null;
    }
}
