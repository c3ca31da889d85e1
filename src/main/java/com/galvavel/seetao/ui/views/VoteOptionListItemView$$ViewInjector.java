/*
 * Binds the title, progress and image children of a VoteOptionListItemView by resource id, and
 * reset clears them. Title and progress are required. The image lookup is optional and leaves
 * mImageView null when the layout lacks it.
 */
package com.galvavel.seetao.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class VoteOptionListItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VoteOptionListItemView target, Object source) {
    target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mProgressTV = (TextView) finder.findRequiredView(source, R.id.progress, "field 'mProgressTV'");
    target.mImageView = (ImageView) finder.findOptionalView(source, R.id.image);
  }

  public static void reset(VoteOptionListItemView target) {
    target.mTitle = null;
    target.mProgressTV = null;
    target.mImageView = null;
  }
}
