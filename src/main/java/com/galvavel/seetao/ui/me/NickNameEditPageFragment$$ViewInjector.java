/*
 * Binds the nickname page. The edit field and the check button are looked up as required views and
 * stored on the target, and clicks on the button are forwarded to onCheckBtnClick. reset nulls
 * both fields but leaves the listener on the button.
 */
package com.galvavel.seetao.ui.me;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.STEditText;

public class NickNameEditPageFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final NickNameEditPageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nick_name_edit, "field 'mEditText'");
    target.mEditText = (STEditText) view;
    view = finder.findRequiredView(source, R.id.check_btn, "field 'mCheckButton' and method 'onCheckBtnClick'");
    target.mCheckButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onCheckBtnClick();
        }
      });
  }

  public static void reset(NickNameEditPageFragment target) {
    target.mEditText = null;
    target.mCheckButton = null;
  }
}
