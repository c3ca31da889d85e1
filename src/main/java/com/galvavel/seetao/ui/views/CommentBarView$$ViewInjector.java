/*
 * Looks up the comment bar's child views in source by resource id and stores them in target's
 * fields. It also wires clicks on the four share icons and the send view, and text edits in the
 * edit box, to target's methods. inject must run before any of those fields are read. reset nulls
 * all seven fields that inject assigns.
 */
package com.galvavel.seetao.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class CommentBarView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentBarView target, Object source) {
    // The share pane gets a field only and no listener; the cast fails if the id resolves to a
    // view that is not a ViewGroup.
    target.mSharePane = (ViewGroup) finder.findRequiredView(source, R.id.comment_share_pane, "field 'mSharePane'");
    View view;
    // The quoted string only describes the field and method for the error raised when the id is
    // missing from source; the listener actually calls toggleSinaShare.
    view = finder.findRequiredView(source, R.id.sync_weibo, "field 'mWeiboIcon' and method 'onWeboShareClick'");
    target.mWeiboIcon = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.toggleSinaShare();
      }
    });
    view = finder.findRequiredView(source, R.id.sync_circle, "field 'mCircleIcon' and method 'onSyncCircleClick'");
    target.mCircleIcon = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.toggleCircleShare();
      }
    });
    view = finder.findRequiredView(source, R.id.sync_qzone, "field 'mQzoneIcon' and method 'onQzoneClick'");
    target.mQzoneIcon = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.toggleQzoneShare();
      }
    });
    view = finder.findRequiredView(source, R.id.sync_wechat, "field 'mWechatIcon' and method 'onSyncWeChatClick'");
    target.mWechatIcon = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.toggleWeChatShare();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText' and method 'onTextChange'");
    target.mEditText = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Each edit re-runs updateSendButtonState, so the send button stays enabled only while the
      // box holds text.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.updateSendButtonState();
      }
      // These two callbacks stay empty because only the on-change event is bound.
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // The send view's click goes to submitReview, the same path the keyboard send action takes.
    view = finder.findRequiredView(source, R.id.send, "field 'mSendButton' and method 'onSendClick'");
    target.mSendButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.submitReview();
      }
    });
  }

  public static void reset(CommentBarView target) {
    target.mSharePane = null;
    target.mWeiboIcon = null;
    target.mCircleIcon = null;
    target.mQzoneIcon = null;
    target.mWechatIcon = null;
    target.mEditText = null;
    target.mSendButton = null;
  }
}
