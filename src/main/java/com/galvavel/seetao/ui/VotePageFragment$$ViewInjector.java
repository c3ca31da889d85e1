/*
 * Binds the views of a VotePageFragment from a root view or other source onto its view fields and
 * forwards taps on four views to the fragment's click methods. inject fills every field and wires
 * the listeners. reset nulls the fields again so the fragment stops holding onto a view tree it no
 * longer shows.
 */
package com.galvavel.seetao.ui;

import android.view.View;

import com.galvavel.seetao.R;

public class VotePageFragment$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, which fails when the id is absent from source;
     * the quoted text names the field or method for that failure message. The listeners capture
     * target and call its handler on each tap.
     */
    public static void inject(butterknife.ButterKnife.Finder finder, final com.galvavel.seetao.ui.VotePageFragment target, Object source) {
        target.mImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.image, "field 'mImage'");
        target.mVoteTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.vote_title, "field 'mVoteTitle'");
        target.mStatus = (android.widget.TextView) finder.findRequiredView(source, R.id.status, "field 'mStatus'");
        target.mType = (android.widget.TextView) finder.findRequiredView(source, R.id.type, "field 'mType'");
        View view;
        // The same lookup fills the field and gives the view that gets the click listener, so
        // vote_button needs only one search.
        target.mVoteButton = (android.widget.TextView) (view = finder.findRequiredView(source, R.id.vote_button, "field 'mVoteButton' and method 'onVoteClick'"));
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(
                    android.view.View p0) {
                target.onVoteClick();
            }
        });
        target.mHotReviewTip = (android.view.View) finder.findRequiredView(source, R.id.hot_review_tip, "field 'mHotReviewTip'");
        target.mReview1View = (com.galvavel.seetao.ui.views.ReviewListItemView) finder.findRequiredView(source, R.id.review_1, "field 'mReview1View'");
        target.mReview2View = (com.galvavel.seetao.ui.views.ReviewListItemView) finder.findRequiredView(source, R.id.review_2, "field 'mReview2View'");
        target.mMoreViewView = (android.widget.TextView) (view = finder.findRequiredView(source, R.id.more_review, "field 'mMoreViewView' and method 'onClickMoreReview'"));
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(
                    android.view.View p0) {
                target.onClickMoreReview();
            }
        });
        target.mListContainer = (com.galvavel.seetao.ui.base.list.ListContainer) finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
        target.mListView = (com.galvavel.seetao.ui.base.list.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mLineDivider = (android.view.View) finder.findRequiredView(source, R.id.line_divider, "field 'mLineDivider'");
        // share and post_review only forward clicks and fill no field, so reset has nothing to
        // clear for them.
        view = finder.findRequiredView(source, R.id.share, "method 'onShareClick'");
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(
                    android.view.View p0) {
                target.onShareClick();
            }
        });
        view = finder.findRequiredView(source, R.id.post_review, "method 'onClickPostReview'");
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(
                    android.view.View p0) {
                target.onClickPostReview();
            }
        });
    }

    /**
     * Only fields are nulled; listeners stay attached to their views and still hold target.
     */
    public static void reset(com.galvavel.seetao.ui.VotePageFragment target) {
        target.mImage = null;
        target.mVoteTitle = null;
        target.mStatus = null;
        target.mType = null;
        target.mVoteButton = null;
        target.mHotReviewTip = null;
        target.mReview1View = null;
        target.mReview2View = null;
        target.mMoreViewView = null;
        target.mListContainer = null;
        target.mListView = null;
        target.mLineDivider = null;
    }
}
