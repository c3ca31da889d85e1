/*
 * Looks up each of the seven child views of a TaggedSaleItemView by id through ButterKnife's
 * Finder and assigns it, cast, to the matching package-visible field. findRequiredView fails with
 * the given field description when an id is missing from the source. reset sets the same fields to
 * null so the target no longer holds the views.
 */
package com.galvavel.seetao.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class TaggedSaleItemView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, TaggedSaleItemView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");

        target.mTitleView = (TextView) view;
        view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");

        target.mImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.price, "field 'mPriceView'");

        target.mPriceView = (TextView) view;
        view = finder.findRequiredView(source, R.id.origin_price, "field 'mOriginPriceView'");

        target.mOriginPriceView = (TextView) view;
        view = finder.findRequiredView(source, R.id.source_logo_image, "field 'mSourceLogoImageView'");

        target.mSourceLogoImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.discount, "field 'mDiscountView'");

        target.mDiscountView = (TextView) view;
        view = finder.findRequiredView(source, R.id.tag, "field 'mTagView'");

        target.mTagView = (TextView) view;
    }

    /**
     * Must clear exactly the fields that inject sets, so a field added to one method needs adding
     * to the other.
     */
    public static void reset(TaggedSaleItemView target) {
        target.mTitleView = null;
        target.mImageView = null;
        target.mPriceView = null;
        target.mOriginPriceView = null;
        target.mSourceLogoImageView = null;
        target.mDiscountView = null;
        target.mTagView = null;
    }
}
