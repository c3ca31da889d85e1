package com.galvavel.seetao.ui.me;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

/**
 * Both rows are required, so the layout must contain the male and female ids.
 */
public class GenderEditPageFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final GenderEditPageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.male, "field 'mMale'");
    target.mMale = view;
    view = finder.findRequiredView(source, R.id.female, "field 'mFemale'");
    target.mFemale = view;
  }

  public static void reset(GenderEditPageFragment target) {
    target.mMale = null;
    target.mFemale = null;
  }
}
