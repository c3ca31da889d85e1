/*
 * Butter Knife binding for STEditText: inject finds the edit text and the clear button by id in
 * source, stores them in the target's fields and wires the edit text's text changes to
 * onSearchTextChanged, its focus changes to onEditTextFocusChange, and clear-button clicks to
 * clearText. reset only nulls the two fields and leaves those listeners attached to the views.
 */
package com.galvavel.seetao.ui.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

// Generated code from Butter Knife. Do not modify!
public class STEditText$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.widgets.STEditText target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText', method 'onEditTextFocusChange', and method 'onTextChanged'");
    target.mEditText = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override 
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards; the before and after hooks are empty, so the target runs
        // once per edit, after the text has changed.
        target.onSearchTextChanged();
      }

      @Override 
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override 
      public void afterTextChanged(Editable s) {
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // p1 is the new focus state of the edit text.
        target.onEditTextFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.clear, "field 'mClearButton' and method 'onClickClear'");
    target.mClearButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clearText();
      }
    });
  }

  public static void reset(com.galvavel.seetao.ui.widgets.STEditText target) {
    target.mEditText = null;
    target.mClearButton = null;
  }
}
