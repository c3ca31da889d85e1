/*
 * Binds the five child views of a TimeIndicatorView to its fields by resource id, and clears them
 * again.
 */
package com.galvavel.seetao.ui.views;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class TimeIndicatorView$$ViewInjector {
  /**
   * Every lookup is required, so a layout missing any of these ids fails here with a message
   * naming the field. The line and background fields stay plain Views and are not cast.
   */
  public static void inject(ButterKnife.Finder finder, final TimeIndicatorView target, Object source) {
    target.mStartTimeTV = (TextView) finder.findRequiredView(source, R.id.start_time, "field 'mStartTimeTV'");
    target.mEndTimeTV = (TextView) finder.findRequiredView(source, R.id.end_time, "field 'mEndTimeTV'");
    target.mIndicatorText = (TextView) finder.findRequiredView(source, R.id.indicator_text, "field 'mIndicatorText'");
    target.mIndicatorLine = finder.findRequiredView(source, R.id.indicator_line, "field 'mIndicatorLine'");
    target.mIndicatorBg = finder.findRequiredView(source, R.id.bg_indicator, "field 'mIndicatorBg'");
  }

  /**
   * Drops the same five references that inject set.
   */
  public static void reset(TimeIndicatorView target) {
    target.mStartTimeTV = null;
    target.mEndTimeTV = null;
    target.mIndicatorText = null;
    target.mIndicatorLine = null;
    target.mIndicatorBg = null;
  }
}
