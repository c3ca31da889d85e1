/*
 * Butter Knife binding for LoadMoreView: inject looks up the message TextView and progress bar by
 * id in source, casts them and stores them in the target's fields, with findRequiredView failing
 * when a view is missing; reset clears both fields.
 */
package com.galvavel.seetao.ui.widgets;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

// Generated code from Butter Knife. Do not modify!
public class LoadMoreView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.widgets.LoadMoreView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessageView'");
    target.mMessageView = (TextView) view;
    view = finder.findRequiredView(source, R.id.anim, "field 'mAnimView'");
    target.mAnimView = (ProgressBar) view;
  }

  public static void reset(com.galvavel.seetao.ui.widgets.LoadMoreView target) {
    // Only the field references are dropped; the views themselves are left untouched.
    target.mMessageView = null;
    target.mAnimView = null;
  }
}
