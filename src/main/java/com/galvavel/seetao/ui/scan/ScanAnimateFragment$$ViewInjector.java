/*
 * Binds and releases ScanAnimateFragment's two views: inject looks up each view by id in source,
 * failing when one is absent, and reset nulls both fields so the fragment no longer references
 * them.
 */
package com.galvavel.seetao.ui.scan;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV2;

public class ScanAnimateFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ScanAnimateFragment target, Object source) {
    target.mAnimatingView = (ScanAnimateViewV2) finder.findRequiredView(source, R.id.scan_animate, "field 'mAnimatingView'");
    target.mTipView = (TextView) finder.findRequiredView(source, R.id.tip_view, "field 'mTipView'");
  }

  public static void reset(ScanAnimateFragment target) {
    target.mAnimatingView = null;
    target.mTipView = null;
  }
}
