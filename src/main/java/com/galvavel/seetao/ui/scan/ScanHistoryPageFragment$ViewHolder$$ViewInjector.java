/*
 * Fills one list row's holder with the time, title and thumbnail views found under the row view
 * passed as source; reset clears the same three fields. The adapter's getView calls inject once
 * for each newly inflated row and then reuses the holder through the view's tag.
 */
package com.galvavel.seetao.ui.scan;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ScanHistoryPageFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanHistoryPageFragment.ViewHolder target, Object source) {
    target.mTimeView = (TextView) finder.findRequiredView(source, R.id.time, "field 'mTimeView'");
    target.mTitleView = (TextView) finder.findRequiredView(source, R.id.program_title, "field 'mTitleView'");
    target.mThumbnail = (ImageView) finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'");
  }
  public static void reset(com.galvavel.seetao.ui.scan.ScanHistoryPageFragment.ViewHolder target) {
    target.mTimeView = null;
    target.mTitleView = null;
    target.mThumbnail = null;
  }
}
