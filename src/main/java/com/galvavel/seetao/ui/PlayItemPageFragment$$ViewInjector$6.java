package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on tab_buy to onTabBuyClick.
 */
final class PlayItemPageFragment$$ViewInjector$6 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$6(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onTabBuyClick();
  }
}
