/*
 * Binds the review list fragment's views by first running the base class injector on the same
 * target and source, then adding the hot-topics and review-count text views. `reset` mirrors this
 * order: base fields first, then these two.
 */
package com.galvavel.seetao.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

public class ProgramReviewListPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, com.galvavel.seetao.ui.ProgramReviewListPageFragment target, Object source) {
    ReviewListPageFragment$$ViewInjector.inject(finder, target, source);

    target.mHotTopics = (TextView) finder.findRequiredView(source, com.galvavel.seetao.R.id.hot_topics, "field 'mHotTopics'");
    target.mUserReviewCount = (TextView) finder.findRequiredView(source, com.galvavel.seetao.R.id.user_review_count, "field 'mUserReviewCount'");
  }

  public static void reset(com.galvavel.seetao.ui.ProgramReviewListPageFragment target) {
    ReviewListPageFragment$$ViewInjector.reset(target);

    target.mHotTopics = null;
    target.mUserReviewCount = null;
  }
}
