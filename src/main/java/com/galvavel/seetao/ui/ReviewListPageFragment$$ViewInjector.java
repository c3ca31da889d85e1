/*
 * Binds the list, its container, the text field and the comment bar of ReviewListPageFragment by
 * id, casting each found view into the fragment field; reset sets the same four fields back to
 * null.
 */
package com.galvavel.seetao.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.views.CommentBarView;

public class ReviewListPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReviewListPageFragment target, Object source) {
    View view;
    // Each lookup is required: a missing id makes findRequiredView fail with the quoted field name
    // in its message.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (ListContainer) view;
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.comment_bar, "field 'mCommentBar'");
    target.mCommentBar = (CommentBarView) view;
  }

  public static void reset(ReviewListPageFragment target) {
    target.mListView = null;
    target.mListContainer = null;
    target.mEditText = null;
    target.mCommentBar = null;
  }
}
