/*
 * Binds ProgramPageFragment's view fields and its click and touch handlers from a layout, and
 * clears those fields again. inject looks up each id through the ButterKnife Finder, casts the
 * view to the field's declared type and assigns it. It attaches listeners that ignore their
 * arguments and call straight back into the fragment. reset nulls the same eighteen fields. inject
 * must run once the layout exists and before the fragment uses any of these views.
 */
package com.galvavel.seetao.ui;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ProgramPageFragment$$ViewInjector {
  /**
   * source is whatever the Finder searches, such as the inflated fragment view. findRequiredView
   * fails with the quoted description when the id is missing, and each cast fails if the layout's
   * view has another type. target is final so the anonymous listeners can call back into this same
   * fragment.
   */
  public static void inject(ButterKnife.Finder finder, final ProgramPageFragment target, Object source) {
    target.mCoverImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.cover_image, "field 'mCoverImageView'");
    target.mTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTvLogo = (android.widget.ImageView) finder.findRequiredView(source, R.id.tv_logo, "field 'mTvLogo'");
    target.mChannelName = (android.widget.TextView) finder.findRequiredView(source, R.id.channel_name, "field 'mChannelName'");
    target.mTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.time, "field 'mTimeView'");
    android.view.View collectCount;
    // One lookup serves both the field and the click listener, and the description names both for
    // the failure message.
    collectCount = finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCountView' and method 'onCollectButtonClick'");
      target.mCollectCountView = (android.widget.TextView) collectCount;
      collectCount.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onCollectButtonClick();
      }
    });
    android.view.View listContainer;
    listContainer = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer' and method 'onTouchOtherThanCommentBar'");
      target.mListContainer = (com.galvavel.seetao.ui.base.list.ListContainer) listContainer;
      // The listener returns whatever onTouchOtherThanCommentBar returns; the fragment returns
      // false there, so the touch is not consumed and still reaches the container's own handling.
      listContainer.setOnTouchListener(new android.view.View.OnTouchListener() {
	  @Override public boolean onTouch(
			  android.view.View p0,
        android.view.MotionEvent p1
      ) {
        return target.onTouchOtherThanCommentBar();
      }
    });
      android.view.View listView;
      // The list view gets the same touch hook as its container, so a touch on either drops the
      // comment bar's keyboard and focus.
      listView = finder.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onTouchOtherThanCommentBar'");
      target.mListView = (com.galvavel.seetao.ui.base.list.StickyListHeadersListView) listView;
      listView.setOnTouchListener(new android.view.View.OnTouchListener() {
	  @Override public boolean onTouch(
			  android.view.View p0,
        android.view.MotionEvent p1
      ) {
        return target.onTouchOtherThanCommentBar();
      }
    });
      target.mPlayButton = finder.findRequiredView(source, R.id.play_button, "field 'mPlayButton' and method 'onPlayButtonClick'");
      target.mPlayButton.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onPlayButtonClick();
      }
    });
      android.view.View description;
      // The description and the status line layout both forward to onOpenDetail, so tapping either
      // opens the same detail page.
      description = finder.findRequiredView(source, R.id.description, "field 'mDescription' and method 'onOpenDetail'");
      target.mDescription = (android.widget.TextView) description;
      description.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onOpenDetail();
      }
    });
    target.mUpdateStatus = (android.widget.TextView) finder.findRequiredView(source, R.id.update_status, "field 'mUpdateStatus'");
    // Here the field is assigned first and the listener is then set through the field, since the
    // field's type is a plain View.
    target.mSelectionLayout = finder.findRequiredView(source, R.id.selection_layout, "field 'mSelectionLayout' and method 'onClickSelectionLayout'");
    target.mSelectionLayout.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onClickSelectionLayout();
      }
    });
    target.mRecyclerView = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.program_selection_horizontal_scroll, "field 'mRecyclerView'");
      target.mStatusView = (com.galvavel.seetao.ui.widgets.ScanAnimateViewV3) finder.findRequiredView(source, R.id.status, "field 'mStatusView'");
    target.mScanLayout = (android.view.ViewGroup) finder.findRequiredView(source, R.id.scan_layout, "field 'mScanLayout'");
      android.view.View statusLineLayout;
      statusLineLayout = finder.findRequiredView(source, R.id.status_line_layout, "field 'mStatusLineLayout' and method 'onOpenDetail'");
      target.mStatusLineLayout = (android.view.ViewGroup) statusLineLayout;
      statusLineLayout.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onOpenDetail();
      }
    });
      android.view.View scan;
      scan = finder.findRequiredView(source, R.id.scan, "field 'mScanView' and method 'onScanClick'");
      target.mScanView = (com.galvavel.seetao.ui.widgets.ScanAnimateViewV3) scan;
      scan.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onScanClick();
      }
    });
    target.mCommentBar = (com.galvavel.seetao.ui.views.CommentBarView) finder.findRequiredView(source, R.id.comment_bar, "field 'mCommentBar'");
      // The share button has no field; only its click listener is attached to the looked-up view.
      finder.findRequiredView(source, R.id.share, "method 'onShareClick'").setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.onShareClick();
      }
    });
  }

  /**
   * Nulls every field that inject assigned; the share button is not among them because it has no
   * field. The listeners attached to the views are left in place.
   */
  public static void reset(ProgramPageFragment target) {
    target.mCoverImageView = null;
    target.mTitleView = null;
    target.mTvLogo = null;
    target.mChannelName = null;
    target.mTimeView = null;
    target.mCollectCountView = null;
    target.mListContainer = null;
    target.mListView = null;
    target.mPlayButton = null;
    target.mDescription = null;
    target.mUpdateStatus = null;
    target.mSelectionLayout = null;
    target.mRecyclerView = null;
    target.mStatusView = null;
    target.mScanLayout = null;
    target.mStatusLineLayout = null;
    target.mScanView = null;
    target.mCommentBar = null;
  }
}
