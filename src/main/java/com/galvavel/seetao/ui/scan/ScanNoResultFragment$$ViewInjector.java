/*
 * Wires the discover-program button in the no-result layout to
 * ScanNoResultFragment.onDiscoverProgramClick. No view is kept in a field, so reset has nothing to
 * clear and the listener stays on the view.
 */
package com.galvavel.seetao.ui.scan;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ScanNoResultFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanNoResultFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.discover_program, "method 'onDiscoverProgramClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onDiscoverProgramClick();
        }
      });
  }
  public static void reset(com.galvavel.seetao.ui.scan.ScanNoResultFragment target) {
  }
}
