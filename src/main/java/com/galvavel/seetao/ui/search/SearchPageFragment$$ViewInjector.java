/*
 * Binds SearchPageFragment's search bar field: inject looks the view up by id in the given source,
 * and reset sets the field back to null.
 */
package com.galvavel.seetao.ui.search;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SearchPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.search.SearchPageFragment target, Object source) {
    // The string names the field in ButterKnife's error when the required view is missing.
    target.mSTEditText = (com.galvavel.seetao.ui.widgets.STEditText) finder.findRequiredView(source, R.id.search_bar, "field 'mSTEditText'");
  }

  public static void reset(com.galvavel.seetao.ui.search.SearchPageFragment target) {
    target.mSTEditText = null;
  }
}
