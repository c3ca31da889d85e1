/*
 * Shows one sale item in a grid. bind clears and reloads the product and source logo images, then
 * sets the title, a yuan-prefixed price and an optional tag. The child fields are filled on
 * inflation, so bind works only on an inflated cell.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * 商品格子
 */
public class SaleItemGridCell extends RelativeLayout implements GridCell<PlayItem.SaleItem> {

    @InjectView(R.id.image)
    ImageView mImageView;

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.price)
    TextView mPriceView;

    @InjectView(R.id.source_logo_image)
    ImageView mSourceLogoView;

    @InjectView(R.id.tag)
    TextView mTagView;

    public SaleItemGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaleItemGridCell(Context context) {
        super(context);
    }

    public SaleItemGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    public void bind(final PlayItem.SaleItem data) {
        // Clearing first keeps a reused cell from showing the previous item's images until the new
        // loads finish.
        mImageView.setImageDrawable(null);
        mSourceLogoView.setImageDrawable(null);
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(data.imageUrl, mImageView);
        loader.displayImage(data.sourceImageUrl, mSourceLogoView);
        mTitleView.setText(data.title);
        // The currency sign is prefixed to formatPrice's output, e.g. an output of 12.50 shows as
        // ￥12.50.
        mPriceView.setText(String.format("￥%1$s", AppUtils.formatPrice(data.price)));
        // A null or empty tag hides the tag view and any other tag shows it, so a recycled cell
        // never keeps an old tag's visibility.
        if (TextUtils.isEmpty(data.tag)) {
            mTagView.setVisibility(GONE);
        } else {
            mTagView.setVisibility(VISIBLE);
            mTagView.setText(data.tag);
        }
    }
}
