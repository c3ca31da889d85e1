package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Forwards clicks on buy to onTabBuyClick, the same handler as tab_buy.
 */
final class PlayItemPageFragment$$ViewInjector$7 implements View.OnClickListener {
  final PlayItemPageFragment fragment;

  PlayItemPageFragment$$ViewInjector$7(PlayItemPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(android.view.View view) {
    fragment.onTabBuyClick();
  }
}
