/*
 * Binds the profile fragment's list view from its inflated layout by resource id, and clears that
 * binding again when reset is called.
 */
package com.galvavel.seetao.ui.me;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.list.ListView;

public class ProfilePageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfilePageFragment target, Object source) {
    target.mListView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
  }

  public static void reset(ProfilePageFragment target) {
    target.mListView = null;
  }
}
