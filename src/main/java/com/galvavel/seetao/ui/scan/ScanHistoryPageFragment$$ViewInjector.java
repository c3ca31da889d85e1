/*
 * Binds the history page's list and preview-program text view to the fragment's fields, and wires
 * two clicks. The preview view's click goes to onClickShakeProgramList and the clear button's
 * click goes to onClearClick. inject must run on the inflated layout passed as source. reset nulls
 * only the two fields and leaves the listeners on the views.
 */
package com.galvavel.seetao.ui.scan;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ScanHistoryPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanHistoryPageFragment target, Object source) {
    target.mListView = (com.galvavel.seetao.ui.base.list.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    View view;
    view = finder.findRequiredView(source, R.id.preview_program_list, "field 'mPreviewProgramListView' and method 'onClickShakeProgramList'");
    target.mPreviewProgramListView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickShakeProgramList();
        }
      });
    // The clear button is looked up only to attach its listener, so no field holds it and reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.clear, "method 'onClearClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClearClick();
        }
      });
  }
  public static void reset(com.galvavel.seetao.ui.scan.ScanHistoryPageFragment target) {
    target.mListView = null;
    target.mPreviewProgramListView = null;
  }
}
