/*
 * Fills a ScanResultPreviewFragment.ViewHolder with the four views of one preview row, looking up
 * each as a required view by id in the given source, and reset sets all four fields back to null.
 */
package com.galvavel.seetao.ui.scan;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

// Generated code from Butter Knife. Do not modify!
public class ScanResultPreviewFragment$ViewHolder$$ViewInjector {
  /**
   * Reached through ButterKnife.inject(holder, view) when getView inflates a new row, before the
   * holder is stored as the row's tag.
   */
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanResultPreviewFragment.ViewHolder target, Object source) {
    target.tvName = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.programName = (TextView) finder.findRequiredView(source, R.id.program_name, "field 'programName'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.border = finder.findRequiredView(source, R.id.border, "field 'border'");
  }

  public static void reset(com.galvavel.seetao.ui.scan.ScanResultPreviewFragment.ViewHolder target) {
    target.tvName = null;
    target.programName = null;
    target.time = null;
    target.border = null;
  }
}
