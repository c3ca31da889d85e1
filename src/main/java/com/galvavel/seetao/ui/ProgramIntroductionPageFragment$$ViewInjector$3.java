package com.galvavel.seetao.ui;

import android.view.View;

/**
 * Click listener on the share view. Every click goes to onShareClick on the target.
 */
final class ProgramIntroductionPageFragment$$ViewInjector$3 implements View.OnClickListener {
  final com.galvavel.seetao.ui.ProgramIntroductionPageFragment target;

  ProgramIntroductionPageFragment$$ViewInjector$3(com.galvavel.seetao.ui.ProgramIntroductionPageFragment target) {
    this.target = target;
  }

  @Override public void onClick(
    android.view.View view
  ) {
    target.onShareClick();
  }
}
