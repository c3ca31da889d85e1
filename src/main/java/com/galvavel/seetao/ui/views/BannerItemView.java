/*
 * Banner view that holds one image. Once the layout inflates, ButterKnife fills mImageView, and
 * setRecommendedItem then loads the item's image URL into it. A call to setRecommendedItem before
 * inflation finishes would find the field null.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.RecommendedItem;
import com.galvavel.seetao.utils.ImageHelper;

public class BannerItemView extends FrameLayout {
    @InjectView(R.id.image)
    ImageView mImageView;

    public BannerItemView(Context context) {
        super(context);
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void setRecommendedItem(RecommendedItem recommendedItem) {
        // Unlike ActivityListItemView, this load passes the display options from
        // ImageHelper.getDefaultOptions rather than relying on the loader's defaults.
        ImageLoader.getInstance().displayImage(recommendedItem.imageUrl, mImageView, ImageHelper.getDefaultOptions());
    }
}
