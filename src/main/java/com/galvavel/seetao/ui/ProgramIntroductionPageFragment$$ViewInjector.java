/*
 * Connects the introduction fragment's fields to the views in its inflated layout and routes three
 * click events back to the fragment. `inject` looks up each view by id in `source`, stores it in
 * the matching field and attaches a listener where a handler exists. `reset` clears the stored
 * fields again. Each listener class keeps the fragment and forwards `onClick` to one fragment
 * method, ignoring which view was clicked.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ProgramIntroductionPageFragment$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids stops injection; the
   * quoted text names the field or method the lookup serves and is used in ButterKnife's error
   * message.
   */
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target, Object source) {
    target.mTitle = (TextView) finder.findRequiredView(source, com.galvavel.seetao.R.id.title, "field 'mTitle'");
    View view;
    // The same View is both stored and given a listener, so the field and the click handler always
    // refer to one view.
    view = finder.findRequiredView(source, com.galvavel.seetao.R.id.play_button, "field 'mPlayButton' and method 'onPlayButtonClick'");
    target.mPlayButton = view;
    view.setOnClickListener(new PlayButtonClickListener(target));
    view = finder.findRequiredView(source, com.galvavel.seetao.R.id.collect_count, "field 'mCollectCount' and method 'onCollectClick'");
    target.mCollectCount = (TextView) view;
    view.setOnClickListener(new CollectCountClickListener(target));
    target.mCoverImage = (ImageView) finder.findRequiredView(source, com.galvavel.seetao.R.id.cover_image, "field 'mCoverImage'");
    target.mCategory = (TextView) finder.findRequiredView(source, com.galvavel.seetao.R.id.category, "field 'mCategory'");
    target.mYear = (TextView) finder.findRequiredView(source, com.galvavel.seetao.R.id.year, "field 'mYear'");
    target.mDescription = (TextView) finder.findRequiredView(source, com.galvavel.seetao.R.id.description, "field 'mDescription'");
    target.mChannels = (ViewGroup) finder.findRequiredView(source, com.galvavel.seetao.R.id.channels, "field 'mChannels'");
    // The share view is only wired to a listener and is never stored in a field, which is why
    // reset has nothing to clear for it.
    view = finder.findRequiredView(source, com.galvavel.seetao.R.id.share, "method 'onShareClick'");
    view.setOnClickListener(new ShareClickListener(target));
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views and still hold the
   * fragment until those views are dropped.
   */
  public static void reset(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
    target.mTitle = null;
    target.mPlayButton = null;
    target.mCollectCount = null;
    target.mCoverImage = null;
    target.mCategory = null;
    target.mYear = null;
    target.mDescription = null;
    target.mChannels = null;
  }

  /**
   * A named class rather than an anonymous one, holding only the fragment reference; the clicked
   * view passed to onClick is not used.
   */
  static final class PlayButtonClickListener implements View.OnClickListener {
    final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target;

    PlayButtonClickListener(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
      this.target = target;
    }

    @Override public void onClick(
      android.view.View view
    ) {
      target.onPlayButtonClick();
    }
  }

  static final class CollectCountClickListener implements View.OnClickListener {
    final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target;

    CollectCountClickListener(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
      this.target = target;
    }

    @Override public void onClick(
      android.view.View view
    ) {
      target.onCollectClick();
    }
  }

  static final class ShareClickListener implements View.OnClickListener {
    final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target;

    ShareClickListener(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
      this.target = target;
    }

    @Override public void onClick(
      android.view.View view
    ) {
      target.onShareClick();
    }
  }
}
