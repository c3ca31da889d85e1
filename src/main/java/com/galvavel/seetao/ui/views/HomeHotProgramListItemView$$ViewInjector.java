/*
 * Fills the view fields of a HomeHotProgramListItemView by resource ID, and clears them again.
 * ButterKnife.inject calls this injector.
 */
package com.galvavel.seetao.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class HomeHotProgramListItemView$$ViewInjector {
	/**
	 * Each lookup must find its view in source, or the finder fails with an error naming the
	 * field. A view that is found is cast to that field's type.
	 */
	public static void inject(ButterKnife.Finder finder, HomeHotProgramListItemView target, Object source) {
		target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
		target.mImage = (ImageView) finder.findRequiredView(source, R.id.image, "field 'mImage'");
		target.mProgramTitle = (TextView) finder.findRequiredView(source, R.id.program_title, "field 'mProgramTitle'");
		target.mPlayItemCount = (TextView) finder.findRequiredView(source, R.id.play_item_count, "field 'mPlayItemCount'");
		target.mStillCount = (TextView) finder.findRequiredView(source, R.id.still_count, "field 'mStillCount'");
		target.mEpisode = (TextView) finder.findRequiredView(source, R.id.episode, "field 'mEpisode'");
	}

	/**
	 * Sets every injected field back to null, which detaches the target from its views.
	 */
	public static void reset(HomeHotProgramListItemView target) {
		target.mTitle = null;
		target.mImage = null;
		target.mProgramTitle = null;
		target.mPlayItemCount = null;
		target.mStillCount = null;
		target.mEpisode = null;
	}
}
