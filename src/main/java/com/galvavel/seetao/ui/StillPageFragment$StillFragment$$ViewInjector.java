/*
 * Binds one still's page: the collect-count text, tagged image, title and labels views go into the
 * fragment's fields, and reset nulls all four. The collect-count view is both a field and the
 * click target for onCollectButtonClick, so one lookup serves both, as its description names. Any
 * missing id fails at bind time with that description.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.views.TaggedImageView;

public class StillPageFragment$StillFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StillPageFragment.StillFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCountView' and method 'onCollectButtonClick'");
    target.mCollectCountView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onCollectButtonClick();
        }
      });
    target.mTaggedImageView = (TaggedImageView) finder.findRequiredView(source, R.id.tagged_image_view, "field 'mTaggedImageView'");
    target.mStillTitleView = (TextView) finder.findRequiredView(source, R.id.still_title, "field 'mStillTitleView'");
    target.mLabelsView = (TextView) finder.findRequiredView(source, R.id.labels_view, "field 'mLabelsView'");
  }

  public static void reset(StillPageFragment.StillFragment target) {
    target.mCollectCountView = null;
    target.mTaggedImageView = null;
    target.mStillTitleView = null;
    target.mLabelsView = null;
  }
}
