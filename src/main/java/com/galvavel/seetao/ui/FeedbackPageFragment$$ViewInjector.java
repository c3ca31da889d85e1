/*
 * Binds the feedback fragment's list, text input and current-time label to views looked up by id
 * in the given source, and makes a click on the send view call sendFeedback; reset clears those
 * three fields afterwards but leaves the click listener attached.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class FeedbackPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.FeedbackPageFragment target, Object source) {
    target.mListView = (ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mEditText = (EditText) finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mCurrentTimeView = (TextView) finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTimeView'");
    finder.findRequiredView(source, R.id.send, "method 'onSendButtonClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view) {
          target.sendFeedback();
        }
      });
  }

  /**
   * Only the three view fields are cleared; the send view keeps its listener, which still points
   * at the target fragment.
   */
  public static void reset(com.galvavel.seetao.ui.FeedbackPageFragment target) {
    target.mListView = null;
    target.mEditText = null;
    target.mCurrentTimeView = null;
  }
}
