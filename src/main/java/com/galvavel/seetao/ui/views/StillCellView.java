/*
 * Grid cell that shows a still's thumbnail, loaded through the shared Universal Image Loader
 * instance.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.model.entities.Still;

public class StillCellView extends ImageView implements GridCell<Still> {
    public StillCellView(Context context) {
        super(context);
    }

    public StillCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StillCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(Still still) {
        // The loader fetches the image and sets it on this view; a null still throws here.
        ImageLoader.getInstance().displayImage(still.thumbnailImageUrl, this);
    }
}
