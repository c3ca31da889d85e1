/*
 * Binds the three view fields of SearchResultFragment to the views with matching ids under the
 * given source, and clears them again in reset.
 */
package com.galvavel.seetao.ui.search;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;

public class SearchResultFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.search.SearchResultFragment target, Object source) {
    // Each lookup passes the field name so a missing id can be reported against that field; the
    // cast assumes the layout uses that view class.
    target.mListView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mSlidingSegment = (SlidingSegment) finder.findRequiredView(source, R.id.sliding_segment, "field 'mSlidingSegment'");
    target.mListContainer = (ListContainer) finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
  }

  public static void reset(com.galvavel.seetao.ui.search.SearchResultFragment target) {
    // Dropping the references lets the fragment stop holding views once they are torn down.
    target.mListView = null;
    target.mSlidingSegment = null;
    target.mListContainer = null;
  }
}
