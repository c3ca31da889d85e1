package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Click listener on the collect count view. Every click goes to onCollectClick on the target.
 */
final class ProgramIntroductionPageFragment$$ViewInjector$2 implements View.OnClickListener {
  final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target;

  ProgramIntroductionPageFragment$$ViewInjector$2(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
    this.target = target;
  }

  @Override public void onClick(
    android.view.View view
  ) {
    target.onCollectClick();
  }
}
