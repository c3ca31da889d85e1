/*
 * Renders one program selection as a fixed-size cell. bind stores the Selection and shows or hides
 * the preview marker. applyLayout then picks the episode or title text and sizes the cell in dp
 * converted to pixels. applyLayout reads the stored selection, so bind must run first on the same
 * view.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Program;

/**
 * 选段有两种形式，一种title式，一种episode式
 */
public class ProgramSimpleSelectionView extends FrameLayout implements Binder<Program.Selections.Selection> {

    /**
     * episode宽度 dp
     */
    private static final int EPISODE_WIDTH = 55;

    /**
     * episode高度 dp
     */
    private static final int EPISODE_HEIGHT = 39;

    /**
     * title宽度 dp
     */
    private static final int TITLE_WIDTH = 135;

    /**
     * title高度 dp
     */
    private static final int TITLE_HEIGHT = 49;

    @InjectView(R.id.selection_title)
    TextView mSelectionTitle;

    @InjectView(R.id.preview_indicator)
    View mPreviewIndicator;

    private Program.Selections.Selection selection;

    public ProgramSimpleSelectionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramSimpleSelectionView(final Context context) {
        super(context);
    }

    public ProgramSimpleSelectionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields stay null until injection runs here, after the children exist, so bind and
        // applyLayout are usable only once inflation has finished.
        ButterKnife.inject(this);
    }

    @Override
    public void bind(final Program.Selections.Selection data) {
        final boolean isPreview = data.isPreview;
        mPreviewIndicator.setVisibility(isPreview ? VISIBLE : GONE);
        // Only the reference is kept here; the text is set later, in applyLayout.
        selection = data;
    }

    public void applyLayout(final boolean isEpisode, final boolean selected) {
        final Program.Selections.Selection selection = this.selection;
        int width;
        int height;
        if (isEpisode) {
            mSelectionTitle.setText(selection.episodeText);
            width = EPISODE_WIDTH;
            height = EPISODE_HEIGHT;
        } else {
            mSelectionTitle.setText(selection.title);
            width = TITLE_WIDTH;
            height = TITLE_HEIGHT;
        }

        // applyDimension multiplies dp by the screen density and the cast truncates, e.g. at
        // density 2.0 the episode 55x39 becomes 110x78 px, and at 1.5 the title 135x49 becomes
        // 202x73 px.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
        // LayoutParams here is FrameLayout's, so the cast holds only while the title sits directly
        // in a FrameLayout parent.
        final LayoutParams params = (LayoutParams) mSelectionTitle.getLayoutParams();
        params.width = width;
        params.height = height;
        mSelectionTitle.setLayoutParams(params);
        mSelectionTitle.setSelected(selected);
    }
}
