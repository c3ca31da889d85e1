/*
 * Binds a ScanPageFragment to its layout. inject looks up the inner container, the title and the
 * close and settings buttons in source through the finder, and makes the two buttons call
 * closeScanner and openSettings. reset clears the two view fields again.
 */
package com.galvavel.seetao.ui.scan;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ScanPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanPageFragment target, Object source) {
    View view;
    target.mInnerContainer = (FrameLayout) finder.findRequiredView(source, R.id.inner_container, "field 'mInnerContainer'");
    target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    // The found view is needed only to attach a click listener, so the same local is reused for
    // the settings button.
    view = finder.findRequiredView(source, R.id.close, "method 'onCloseButtonTapped'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clicked
        ) {
          target.closeScanner();
        }
      });
    view = finder.findRequiredView(source, R.id.settings, "method 'onSettingsClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clicked
        ) {
          target.openSettings();
        }
      });
  }

  /**
   * Only the field references are dropped; the click listeners stay on the views.
   */
  public static void reset(com.galvavel.seetao.ui.scan.ScanPageFragment target) {
    target.mInnerContainer = null;
    target.mTitle = null;
  }
}
