/*
 * Copies the grid page's list, title and swipe-refresh views out of a view hierarchy into the
 * fragment's fields, and forwards taps on the back view to onBackClick; reset nulls those three
 * fields. findRequiredView fails with the quoted description when a layout lacks one of the ids.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.SwipeRefreshLayout;

public class StillGridPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StillGridPageFragment target, Object source) {
    target.mListView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mTitleView = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mSwipeRefresh = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh, "field 'mSwipeRefresh'");
    // The back view itself is stored in no field, so reset has nothing to clear for it.
    View view = finder.findRequiredView(source, R.id.back, "method 'onBackClick'"); view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onBackClick();
        }
      });
  }

  public static void reset(StillGridPageFragment target) {
    target.mListView = null;
    target.mTitleView = null;
    target.mSwipeRefresh = null;
  }
}
