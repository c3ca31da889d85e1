/*
 * Displays one sale item: its tag, title, product image, source logo, current and original price,
 * and a discount badge. ButterKnife looks up the child views once inflation finishes, so bind
 * works only on an instance inflated from a layout that contains all seven ids. bind clears both
 * images before starting new asynchronous loads. It hides the original price together with the
 * discount whenever no discount text is produced.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.utils.AppUtils;

public class TaggedSaleItemView extends RelativeLayout implements Binder<PlayItem.SaleItem> {

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.image)
    ImageView mImageView;

    @InjectView(R.id.price)
    TextView mPriceView;

    @InjectView(R.id.origin_price)
    TextView mOriginPriceView;

    @InjectView(R.id.source_logo_image)
    ImageView mSourceLogoImageView;

    @InjectView(R.id.discount)
    TextView mDiscountView;

    @InjectView(R.id.tag)
    TextView mTagView;

    public TaggedSaleItemView(Context context) {
        super(context);
    }

    public TaggedSaleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaggedSaleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructors do no lookup, so the view fields stay null until this runs after
        // inflation.
        ButterKnife.inject(this);
    }

    @Override
    public void bind(PlayItem.SaleItem item) {
        mTagView.setText(item.tag);
        mTitleView.setText(item.title);

        ImageLoader loader = ImageLoader.getInstance();

        // Clearing first keeps a reused view from showing the previous item's images while the new
        // ones load.
        mImageView.setImageDrawable(null);
        mSourceLogoImageView.setImageDrawable(null);
        loader.displayImage(item.imageUrl, mImageView);
        loader.displayImage(item.sourceImageUrl, mSourceLogoImageView);

        // The same format string wraps both the original and the current price.
        String priceFormat = getResources().getString(R.string.price_format);

        mOriginPriceView.setText(String.format(priceFormat, AppUtils.formatPrice(item.originalPrice)));
        mPriceView.setText(String.format(priceFormat, AppUtils.formatPrice(item.price)));

        String discount = AppUtils.formatDiscount(getContext(), item.originalPrice, item.price);
        // INVISIBLE rather than GONE keeps the space of both views, so views laid out relative to
        // them do not move.
        if (discount == null) {
            mOriginPriceView.setVisibility(INVISIBLE);
            mDiscountView.setVisibility(INVISIBLE);
        } else {
            mOriginPriceView.setVisibility(VISIBLE);
            mDiscountView.setVisibility(VISIBLE);
            mDiscountView.setText(discount);
        }
    }
}
