/*
 * Binds the four views that ProgramSelectionPageFragment displays: inject finds each one by id in
 * the given source and casts it into the matching fragment field, and reset clears those fields
 * again.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;

public class ProgramSelectionPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProgramSelectionPageFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name is what its error
    // message reports.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (ListContainer) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(ProgramSelectionPageFragment target) {
    target.mTitle = null;
    target.mGridView = null;
    target.mListContainer = null;
    target.mListView = null;
  }
}
