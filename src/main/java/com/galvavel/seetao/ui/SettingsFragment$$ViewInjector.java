/*
 * Binds SettingsFragment to its inflated view: inject looks up the list, the sign-out button and
 * the back button, stores the first two in the fragment's fields and routes both buttons' clicks
 * to the fragment's handler methods; reset clears the stored fields again.
 */
package com.galvavel.seetao.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.SettingsFragment target, Object source) {
    target.mListView = (android.widget.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    View view;
    // The description names both the field and the handler, so a missing view reports which
    // binding it belonged to.
    view = finder.findRequiredView(source, R.id.btn_sign_out, "field 'mSignOut' and method 'onLogoutClick'");
    target.mSignOut = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onLogoutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'onBackClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onBackClick();
        }
      });
  }

  public static void reset(com.galvavel.seetao.ui.SettingsFragment target) {
    target.mListView = null;
    target.mSignOut = null;
  }
}
