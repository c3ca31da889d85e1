/*
 * A selectable tile for one program selection: title, episode text, thumbnail and a preview
 * marker. A border background shows the selected state.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Program;

public class ProgramRichSelectionView extends RelativeLayout implements Binder<Program.Selections.Selection> {
    @InjectView(R.id.selection_title)
    TextView mSelectionTitle;

    @InjectView(R.id.preview_indicator)
    View mPreviewIndicator;

    @InjectView(R.id.time)
    TextView mTime;

    @InjectView(R.id.thumbnail)
    ImageView mImageView;

    @InjectView(R.id.border_bg)
    View mBg;

    public ProgramRichSelectionView(Context context) {
        super(context);
    }

    public ProgramRichSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramRichSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Injects the view fields once the child views exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Only the border background gets the selected state, so any selected look comes from that
     * view's background alone.
     */
    public void setRichSelection(boolean selected) {
        mBg.setSelected(selected);
    }

    /**
     * The preview marker is set to GONE, not INVISIBLE, for a selection that is not a preview, so
     * it takes no space then.
     */
    @Override
    public void bind(Program.Selections.Selection selection) {
        boolean isPreview = selection.isPreview;
        mPreviewIndicator.setVisibility(isPreview ? VISIBLE : GONE);
        mSelectionTitle.setText(selection.title);
        mTime.setText(selection.episodeText);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(selection.imageUrl, mImageView);
    }
}
