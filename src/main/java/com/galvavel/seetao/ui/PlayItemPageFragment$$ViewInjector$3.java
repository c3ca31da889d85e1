package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on related_still_layout to onRelatedItemClick.
 */
final class PlayItemPageFragment$$ViewInjector$3 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$3(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onRelatedItemClick();
  }
}
