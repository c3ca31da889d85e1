/*
 * A grid cell that shows one PlayItem: title, thumbnail, formatted price and collect count. It can
 * also colour a set of words in the title. The word list may be set before or after a bind,
 * because both bind and setParticiples apply the highlight again to whatever title is showing.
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
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;

public class ItemGridCell extends RelativeLayout implements GridCell<PlayItem> {
    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.image)
    ImageView mImageView;

    @InjectView(R.id.price)
    TextView mPriceView;

    @InjectView(R.id.collect_count)
    TextView mCollectCountView;

    /**
     * Words to colour in the title; null means no highlighting.
     */
    private ArrayList<String> participles;

    public ItemGridCell(Context context) {
        super(context);
    }

    public ItemGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Injects the view fields once the child views exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    public void bind(PlayItem playItem) {
        mTitleView.setText(playItem.title);
        // Clears the previous image before the new load starts, so the old thumbnail does not show
        // while the new one loads.
        mImageView.setImageDrawable(null);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(playItem.thumbnailImageUrl, mImageView);
        String priceFormat = getResources().getString(R.string.price_format);
        // The price is first formatted by AppUtils and then placed into the localized price
        // format.
        mPriceView.setText(String.format(priceFormat, AppUtils.formatPrice(playItem.price)));
        mCollectCountView.setText(AppUtils.formatCount(playItem.collectCount));

        // setText above replaces the title text, so the highlight is applied again after every
        // bind.
        highlightParticiples();
    }

    /**
     * Stores the list and applies it right away to the current title.
     */
    public void setParticiples(ArrayList<String> participles) {
        this.participles = participles;
        highlightParticiples();
    }

    /**
     * Does nothing before injection, when mTitleView is still null, or when no words are set. The
     * words are marked in the pink colour resource.
     */
    void highlightParticiples() {
        if(mTitleView != null && participles != null)
            ViewHelper.highlightLabels(participles, getResources().getColor(R.color.pink), mTitleView);
    }
}
