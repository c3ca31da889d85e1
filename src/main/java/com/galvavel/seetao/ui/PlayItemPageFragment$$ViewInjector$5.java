package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on tab_share to onTabShareClick.
 */
final class PlayItemPageFragment$$ViewInjector$5 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$5(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onTabShareClick();
  }
}
