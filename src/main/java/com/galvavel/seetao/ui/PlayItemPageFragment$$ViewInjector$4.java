package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on the share view to onShareClick.
 */
final class PlayItemPageFragment$$ViewInjector$4 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$4(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onShareClick();
  }
}
