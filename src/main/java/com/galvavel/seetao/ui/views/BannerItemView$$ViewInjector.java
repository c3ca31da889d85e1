/*
 * Binds BannerItemView's single image field by looking up the required view with id image in
 * source; reset clears the field back to null.
 */
package com.galvavel.seetao.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class BannerItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BannerItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = (ImageView) view;
  }

  public static void reset(BannerItemView target) {
    target.mImageView = null;
  }
}
