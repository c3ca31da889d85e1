/*
 * Binds StillListItemView's fields to its child views by resource id and wires three click
 * handlers to its methods. inject looks up each view through the finder in the given source and
 * casts it to the field's type. The collect count and program title views get both a field and a
 * listener, while the share view gets only a listener. reset clears the fields but leaves the
 * listeners attached.
 */
package com.galvavel.seetao.ui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class StillListItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StillListItemView target, Object source) {
    // findRequiredView fails when the id is absent; its text argument names the field or method
    // that needed the view.
    target.mImageView = (TaggedImageView) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    // Holds the most recently found view, reused for each view that needs a click listener.
    View view;
    target.mCollectCountView = (TextView) (view = finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCountView' and method 'onCollectClick'"));
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View p0) {
        target.onCollectClick();
      }
    });
    target.mStillTitle = (TextView) finder.findRequiredView(source, R.id.still_title, "field 'mStillTitle'");
    target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mProgramTitle = (TextView) (view = finder.findRequiredView(source, R.id.program_title, "field 'mProgramTitle' and method 'onProgramTitleClick'"));
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View p0) {
        target.onProgramTitleClick();
      }
    });
    target.mLabelsView = (TextView) finder.findRequiredView(source, R.id.labels_view, "field 'mLabelsView'");
    // The share view has no field, so it is kept only long enough to attach its listener.
    view =
        finder.findRequiredView(source, R.id.share, "method 'onShareClick'");
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View p0) {
        target.onShareClick();
      }
    });
  }


  public static void reset(StillListItemView target) {
    target.mImageView = null;
    target.mCollectCountView = null;
    target.mStillTitle = null;
    target.mDivider = null;
    target.mProgramTitle = null;
    target.mLabelsView = null;
  }

}
