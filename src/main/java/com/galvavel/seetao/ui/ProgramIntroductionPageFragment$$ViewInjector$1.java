package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Click listener on the play button. Every click goes to onPlayButtonClick on the target.
 */
final class ProgramIntroductionPageFragment$$ViewInjector$1 implements View.OnClickListener {
  final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target;

  ProgramIntroductionPageFragment$$ViewInjector$1(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
    this.target = target;
  }

  @Override public void onClick(
    android.view.View view
  ) {
    target.onPlayButtonClick();
  }
}
