/*
 * Fills the two view fields of a ProgramSimpleSelectionView by looking up their ids in the given
 * source, and reset clears them again. Each lookup is required, so a layout lacking either id
 * fails at injection.
 */
package com.galvavel.seetao.ui.views;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class ProgramSimpleSelectionView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.galvavel.seetao.ui.views.ProgramSimpleSelectionView target, Object source) {
        target.mSelectionTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.selection_title, "field 'mSelectionTitle'");
        target.mPreviewIndicator = finder.findRequiredView(source, R.id.preview_indicator, "field 'mPreviewIndicator'");
    }

    public static void reset(com.galvavel.seetao.ui.views.ProgramSimpleSelectionView target) {
        target.mSelectionTitle = null;
        target.mPreviewIndicator = null;
    }
}
