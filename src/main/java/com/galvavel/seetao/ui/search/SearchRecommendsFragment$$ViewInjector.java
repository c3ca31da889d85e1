/*
 * Binds the view with id list_view from the given source into the fragment's mListView field, cast
 * to the app's ListView, and clears that field again on reset.
 */
package com.galvavel.seetao.ui.search;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SearchRecommendsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.search.SearchRecommendsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (com.galvavel.seetao.ui.base.list.ListView) view;
  }

  public static void reset(com.galvavel.seetao.ui.search.SearchRecommendsFragment target) {
    target.mListView = null;
  }
}
