/*
 * Fills the nine view fields of a ProgramListItemView by resource ID and connects three of them to
 * click handlers, and clears the fields again. ButterKnife.inject calls this injector. The review
 * count opens the program page, the collect count toggles collection, and the share label starts
 * sharing.
 */
package com.galvavel.seetao.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;

public class ProgramListItemView$$ViewInjector {
	/**
	 * target is final so the anonymous listeners below can call methods on it.
	 */
	public static void inject(ButterKnife.Finder finder, final ProgramListItemView target, Object source) {
		target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
		target.mTvLogo = (ImageView) finder.findRequiredView(source, R.id.tv_logo, "field 'mTvLogo'");
		target.mStillCount = (TextView) finder.findRequiredView(source, R.id.still_count, "field 'mStillCount'");
		target.mItemCount = (TextView) finder.findRequiredView(source, R.id.item_count, "field 'mItemCount'");
		target.mCoverImage = (ImageView) finder.findRequiredView(source, R.id.cover_image, "field 'mCoverImage'");
		// This cast requires the status_indicator view to be a ScanAnimateViewV3.
		target.mStatusIndicator = (ScanAnimateViewV3) finder.findRequiredView(source, R.id.status_indicator, "field 'mStatusIndicator'");
		// A single local holds each clickable view, which is needed both for the field and for
		// attaching its listener.
		View view;
		view = finder.findRequiredView(source, R.id.review_count, "field 'mReviewCount' and method 'onReviewCountClick'");
		target.mReviewCount = (TextView) view;
		// Taps on the review count call openProgramPage.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.openProgramPage();
			}
		});
		view = finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCount' and method 'onCollectCountClick'");
		target.mCollectCount = (TextView) view;
		// Taps on the collect count call toggleCollect.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.toggleCollect();
			}
		});
		view = finder.findRequiredView(source, R.id.share, "field 'mShare' and method 'onShareClick'");
		target.mShare = (TextView) view;
		// Taps on the share label call share.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View p0) {
				target.share();
			}
		});
	}

	/**
	 * Only the fields are cleared; the click listeners stay on the views and still refer to the
	 * target.
	 */
	public static void reset(ProgramListItemView target) {
		target.mTitle = null;
		target.mTvLogo = null;
		target.mStillCount = null;
		target.mItemCount = null;
		target.mCoverImage = null;
		target.mStatusIndicator = null;
		target.mReviewCount = null;
		target.mCollectCount = null;
		target.mShare = null;
	}
}
