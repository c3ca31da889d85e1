/*
 * Binds the five child views that ActivityListItemView's annotated fields name: inject looks each
 * one up by id in source through the finder and casts it into the matching field, and reset sets
 * all five back to null. A required lookup that finds no view raises an error naming the field,
 * such as 'mImageView'.
 */
package com.galvavel.seetao.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ActivityListItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityListItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.activity_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_time, "field 'mActivityTime'");
    target.mActivityTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_day_to_end, "field 'mDayToEnd'");
    target.mDayToEnd = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_pv, "field 'mPv'");
    target.mPv = (TextView) view;
  }

  public static void reset(ActivityListItemView target) {
    target.mImageView = null;
    target.mTitle = null;
    target.mActivityTime = null;
    target.mDayToEnd = null;
    target.mPv = null;
  }
}
