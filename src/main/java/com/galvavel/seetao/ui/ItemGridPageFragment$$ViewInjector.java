/*
 * Binds three views from the inflated layout to ItemGridPageFragment fields and wires the back
 * view's click to onBackClick(); reset() clears only the three fields, and the click listener
 * stays on its view.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.SwipeRefreshLayout;

public class ItemGridPageFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final ItemGridPageFragment target, Object source) {
    View view;

    target.mListView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");

    target.mTitleView = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitleView'");

    target.mSwipeRefresh = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh, "field 'mSwipeRefresh'");

    // The back view is looked up only to attach the listener and is not stored in any field.
    view = finder.findRequiredView(source, R.id.back, "method 'onBackClick'");

    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onBackClick();
      }
    });

  }

  /**
   * After this, the fragment's own null checks on mListView and mSwipeRefresh make late loader
   * callbacks skip the view work.
   */
  public static void reset(ItemGridPageFragment target) {
    target.mListView = null;
    target.mTitleView = null;
    target.mSwipeRefresh = null;
  }
}
