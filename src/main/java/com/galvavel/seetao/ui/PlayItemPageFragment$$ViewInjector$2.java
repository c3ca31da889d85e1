package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on tab_collect to onCollectClick.
 */
final class PlayItemPageFragment$$ViewInjector$2 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$2(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onCollectClick();
  }
}
