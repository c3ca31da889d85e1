/*
 * Binds SearchInitialFragment's list field: inject looks the view up by id in the given source,
 * and reset sets the field back to null.
 */
package com.galvavel.seetao.ui.search;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SearchInitialFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.search.SearchInitialFragment target, Object source) {
    // The string names the field in ButterKnife's error when the required view is missing.
    target.mListView = (com.galvavel.seetao.ui.base.list.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
  }

  public static void reset(com.galvavel.seetao.ui.search.SearchInitialFragment target) {
    target.mListView = null;
  }
}
