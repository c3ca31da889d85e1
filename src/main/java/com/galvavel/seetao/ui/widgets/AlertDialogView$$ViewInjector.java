/*
 * Binds and unbinds the view fields of AlertDialogView: inject looks up the title, which the
 * inflated layout must contain, plus the buttons container and list view, which may be absent and
 * then stay null; reset clears all three.
 */
package com.galvavel.seetao.ui.widgets;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class AlertDialogView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.widgets.AlertDialogView target, Object source) {
    target.mTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.alert_title, "field 'mTitle'");
    target.mButtonsContainer = (android.widget.LinearLayout) finder.findOptionalView(source, R.id.alert_buttons_container);
    target.mListView = (android.widget.ListView) finder.findOptionalView(source, R.id.alert_list_view);
  }

  public static void reset(com.galvavel.seetao.ui.widgets.AlertDialogView target) {
    target.mTitle = null;
    target.mButtonsContainer = null;
    target.mListView = null;
  }
}
