/*
 * Binds the anonymous page's views and click handlers. inject looks up each view by id in source
 * through the finder and stores the two widget fields on the target. It also attaches listeners
 * that forward clicks to the target's settings, scan and sign-in methods, and reset clears the
 * stored fields. Settings and sign-in are looked up as required views, while the scan view is
 * optional and gets its listener only when it is present.
 */
package com.galvavel.seetao.ui.me;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.views.EmptyView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

public class AnonymousPageFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final AnonymousPageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_segment, "field 'mSlidingSegment'");
    target.mSlidingSegment = (SlidingSegment) view;
    view = finder.findRequiredView(source, R.id.empty_select_view, "field 'mEmptyView'");
    target.mEmptyView = (EmptyView) view;
    view = finder.findRequiredView(source, R.id.settings, "method 'onSettingsClick'");
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onSettingsClick();
        }
      });
    // The scan button may be absent from the layout, so a null result skips its listener instead
    // of failing.
    view = finder.findOptionalView(source, R.id.scan_button);
    if (view != null) {
      ((View) view).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View v
          ) {
            target.onScanClick();
          }
        });
    }
    view = finder.findRequiredView(source, R.id.sign_in, "method 'onSignInClick'");
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onSignInClick();
        }
      });
  }

  /**
   * Clears only the two fields; the click listeners set in inject stay on their views.
   */
  public static void reset(AnonymousPageFragment target) {
    target.mSlidingSegment = null;
    target.mEmptyView = null;
  }
}
