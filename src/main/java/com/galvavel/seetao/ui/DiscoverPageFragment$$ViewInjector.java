/*
 * Binds a DiscoverPageFragment's views from a source. inject looks up the pager and the sliding
 * segment, which the finder requires. It wires an optional scan button to onScanClick. reset
 * clears the two view fields.
 */
package com.galvavel.seetao.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

public class DiscoverPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DiscoverPageFragment target, Object source) {
    target.mPager = (ViewPager) finder.findRequiredView(source, R.id.view_pager, "field 'mPager'");
    target.mSlidingSegment = (SlidingSegment) finder.findRequiredView(source, R.id.sliding_menu, "field 'mSlidingSegment'");
    View view;
     // The scan button may be missing from the layout, so a null result just leaves it without a
     // listener.
     view = finder.findOptionalView(source, R.id.scan_button);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.onScanClick();
          }
        });
    }
  }

  public static void reset(DiscoverPageFragment target) {
    target.mPager = null;
    target.mSlidingSegment = null;
  }
}
