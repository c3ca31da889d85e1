/*
 * Binds the fragment's six views by id from the given source and makes a click on the program
 * title call onProgramTitleClicked. reset clears the same six fields.
 */
package com.galvavel.seetao.ui.scan;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.views.TimeIndicatorView;
import com.galvavel.seetao.ui.widgets.InfinitLoopViewPager;

/**
 * Binds ScanResultFragment's views and the program title's click handler.
 */
public class ScanResultFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanResultFragment target, Object source) {
    View view;
    // Each lookup's text names the target field, so a missing id is reported against that field.
    // The cast gives the field its view type.
    target.mPager = (ViewPager) finder.findRequiredView(source, R.id.view_pager, "field 'mPager'");
    target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mReviewPager = (InfinitLoopViewPager) finder.findRequiredView(source, R.id.review_pager, "field 'mReviewPager'");
    // One lookup serves both the field and the click binding, so its text names the method as well
    // as the field.
    view = finder.findRequiredView(source, R.id.program_title, "field 'mProgramTitleView' and method 'onProgramTitleClicked'");
    target.mProgramTitleView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onProgramTitleClicked();
        }
      });
    target.mTimeIndicator = (TimeIndicatorView) finder.findRequiredView(source, R.id.time_indicator, "field 'mTimeIndicator'");
    target.mBack = finder.findRequiredView(source, R.id.back, "field 'mBack'");
  }

  /**
   * Sets every field that inject bound back to null. The click listener set in inject stays on the
   * title view.
   */
  public static void reset(com.galvavel.seetao.ui.scan.ScanResultFragment target) {
    target.mPager = null;
    target.mRecyclerView = null;
    target.mReviewPager = null;
    target.mProgramTitleView = null;
    target.mTimeIndicator = null;
    target.mBack = null;
  }
}
