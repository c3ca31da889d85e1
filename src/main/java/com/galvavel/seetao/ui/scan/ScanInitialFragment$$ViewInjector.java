/*
 * Binds the scan screen's animation view, tip text and tip container to ScanInitialFragment's
 * fields from the inflated layout, without attaching any click listeners; reset nulls all three.
 * The cast assumes R.id.scan_animate is a ScanAnimateViewV3 in that layout.
 */
package com.galvavel.seetao.ui.scan;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ScanInitialFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanInitialFragment target, Object source) {
    target.mAnimatingView = (com.galvavel.seetao.ui.widgets.ScanAnimateViewV3) finder.findRequiredView(source, R.id.scan_animate, "field 'mAnimatingView'");
    target.mTipView = (TextView) finder.findRequiredView(source, R.id.tip_view, "field 'mTipView'");
    target.mScanTipLayout = finder.findRequiredView(source, R.id.scan_tip, "field 'mScanTipLayout'");
  }
  public static void reset(com.galvavel.seetao.ui.scan.ScanInitialFragment target) {
    target.mAnimatingView = null;
    target.mTipView = null;
    target.mScanTipLayout = null;
  }
}
