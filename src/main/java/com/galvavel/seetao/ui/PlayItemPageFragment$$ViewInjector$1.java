package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on collect_count to onCollectClick.
 */
final class PlayItemPageFragment$$ViewInjector$1 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$1(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onCollectClick();
  }
}
