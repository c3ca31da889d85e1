/*
 * Fills SaleItemGridCell's five child views (image, title, price, source logo and tag) from their
 * ids in the source. Each is a required lookup, so a missing id fails at injection; reset nulls
 * the same five fields.
 */
package com.galvavel.seetao.ui.views;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SaleItemGridCell$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.views.SaleItemGridCell target, Object source) {
        target.mImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
        target.mTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
        target.mPriceView = (android.widget.TextView) finder.findRequiredView(source, R.id.price, "field 'mPriceView'");
        target.mSourceLogoView = (android.widget.ImageView) finder.findRequiredView(source, R.id.source_logo_image, "field 'mSourceLogoView'");
        target.mTagView = (android.widget.TextView) finder.findRequiredView(source, R.id.tag, "field 'mTagView'");
    }

    /**
     * After reset the cell must be injected again before bind can use its views.
     */
    public static void reset(com.galvavel.seetao.ui.views.SaleItemGridCell target) {
        target.mImageView = null;
        target.mTitleView = null;
        target.mPriceView = null;
        target.mSourceLogoView = null;
        target.mTagView = null;
    }
}
