/*
 * Fills the five view fields of a ProgramRichSelectionView by resource ID, and clears them again.
 * ButterKnife.inject calls this injector.
 */
package com.galvavel.seetao.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ProgramRichSelectionView$$ViewInjector {
	/**
	 * The preview indicator and the border background are used as plain Views, so there is no cast
	 * for them; the other lookups are cast to the field types.
	 */
	public static void inject(ButterKnife.Finder finder, ProgramRichSelectionView target, Object source) {
		target.mSelectionTitle = (TextView) finder.findRequiredView(source, R.id.selection_title, "field 'mSelectionTitle'");
		target.mPreviewIndicator = finder.findRequiredView(source, R.id.preview_indicator, "field 'mPreviewIndicator'");
		target.mTime = (TextView) finder.findRequiredView(source, R.id.time, "field 'mTime'");
		target.mImageView = (ImageView) finder.findRequiredView(source, R.id.thumbnail, "field 'mImageView'");
		target.mBg = finder.findRequiredView(source, R.id.border_bg, "field 'mBg'");
	}

	/**
	 * Sets all five injected fields back to null.
	 */
	public static void reset(ProgramRichSelectionView target) {
		target.mSelectionTitle = null;
		target.mPreviewIndicator = null;
		target.mTime = null;
		target.mImageView = null;
		target.mBg = null;
	}
}
