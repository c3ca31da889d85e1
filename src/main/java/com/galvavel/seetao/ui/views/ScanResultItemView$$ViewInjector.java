/*
 * Binds the two child views of ScanResultItemView by id after inflation; reset clears those
 * references again.
 */
package com.galvavel.seetao.ui.views;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pkmmte.view.CircularImageView;
import com.galvavel.seetao.R;

public class ScanResultItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ScanResultItemView target, Object source) {
    // findRequiredView fails, naming the quoted field, when no view has this id.
    target.mCircleView = (CircularImageView) finder.findRequiredView(source, R.id.circle_image, "field 'mCircleView'");
    target.mIcon = (ImageView) finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
  }

  public static void reset(ScanResultItemView target) {
    target.mCircleView = null;
    target.mIcon = null;
  }
}
