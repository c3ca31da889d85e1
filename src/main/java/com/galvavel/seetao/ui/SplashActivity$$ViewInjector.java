/*
 * Looks up the five required views of SplashActivity's layout by id, casts each to its field's
 * type and stores it on the activity; reset sets all five fields back to null so the activity
 * holds no view references.
 */
package com.galvavel.seetao.ui;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SplashActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, com.galvavel.seetao.ui.SplashActivity target, Object source) {
    // A view whose type does not match its cast fails here with a ClassCastException.
    target.mPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.view_pager, "field 'mPager'");
    target.mStatusBar = (android.view.View) finder.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    target.mSplash = (android.view.View) finder.findRequiredView(source, R.id.splash, "field 'mSplash'");
    target.mPageIndicator = (greendroid.widget.PageIndicator) finder.findRequiredView(source, R.id.page_indicator, "field 'mPageIndicator'");
    target.mAnimProgress = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.anim, "field 'mAnimProgress'");
  }

  public static void reset(com.galvavel.seetao.ui.SplashActivity target) {
    target.mPager = null;
    target.mStatusBar = null;
    target.mSplash = null;
    target.mPageIndicator = null;
    target.mAnimProgress = null;
  }
}
