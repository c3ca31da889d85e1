/*
 * Binds and unbinds the list view of ScanResultPreviewFragment: inject finds the required
 * R.id.list_view view in the source and stores it in mListView, and reset sets that field back to
 * null.
 */
package com.galvavel.seetao.ui.scan;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

// Generated code from Butter Knife. Do not modify!
public class ScanResultPreviewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.scan.ScanResultPreviewFragment target, Object source) {
    target.mListView = (com.galvavel.seetao.ui.base.list.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
  }

  public static void reset(com.galvavel.seetao.ui.scan.ScanResultPreviewFragment target) {
    target.mListView = null;
  }
}
