/*
 * Fills the four view fields of an ItemGridCell by resource ID, and clears them again.
 * ButterKnife.inject calls this injector.
 */
package com.galvavel.seetao.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ItemGridCell$$ViewInjector {
	/**
	 * Each lookup must find its view, or the finder fails with an error naming the field.
	 */
	public static void inject(ButterKnife.Finder finder, ItemGridCell target, Object source) {
		target.mTitleView = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
		target.mImageView = (ImageView) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
		target.mPriceView = (TextView) finder.findRequiredView(source, R.id.price, "field 'mPriceView'");
		target.mCollectCountView = (TextView) finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCountView'");
	}

	/**
	 * Nulls the injected fields. Afterwards highlightParticiples skips its work because mTitleView
	 * is null.
	 */
	public static void reset(ItemGridCell target) {
		target.mTitleView = null;
		target.mImageView = null;
		target.mPriceView = null;
		target.mCollectCountView = null;
	}
}
