/*
 * Copies the still page's title, pager and title-bar views from a view hierarchy into the
 * fragment's fields and forwards taps on the share view to onShareClick; reset nulls those three
 * fields. A layout without any of these ids fails at bind time with the quoted description.
 */
package com.galvavel.seetao.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class StillPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StillPageFragment target, Object source) {
    target.mTitleView = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mViewPager = (ViewPager) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mTitleLayout = finder.findRequiredView(source, R.id.title_layout, "field 'mTitleLayout'");
    View view = finder.findRequiredView(source, R.id.share, "method 'onShareClick'"); view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onShareClick();
        }
      });
  }

  public static void reset(StillPageFragment target) {
    target.mTitleView = null;
    target.mViewPager = null;
    target.mTitleLayout = null;
  }
}
