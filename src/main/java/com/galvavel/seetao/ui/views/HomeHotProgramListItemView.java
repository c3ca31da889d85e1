/*
 * A list item that shows one recommended Program: its recommendation title, program title, image,
 * item and still counts, and an optional episode label. Its view fields are filled when inflation
 * finishes, and bind copies a Program's data into them.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.utils.UIUtils;

public class HomeHotProgramListItemView extends FrameLayout implements Binder<Program> {
    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.image)
    ImageView mImage;

    @InjectView(R.id.program_title)
    TextView mProgramTitle;

    @InjectView(R.id.play_item_count)
    TextView mPlayItemCount;

    @InjectView(R.id.still_count)
    TextView mStillCount;

    @InjectView(R.id.episode)
    TextView mEpisode;

    public HomeHotProgramListItemView(Context context) {
        super(context);
    }

    public HomeHotProgramListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHotProgramListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child views exist only after inflation, so the fields are injected here and are null
     * until this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * The image is loaded through the shared ImageLoader instance.
     */
    @Override
    public void bind(Program program) {
        mTitle.setText(program.recommendTitle);
        mProgramTitle.setText(program.title);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(program.recommendImageUrl, mImage);

        // Each count is placed into its localized short format string.
        String itemCount = String.format(getResources().getString(R.string.item_count_short_format), program.itemCount);
        String stillCount = String.format(getResources().getString(R.string.still_count_short_format), program.stillCount);

        // The helper receives the formatted line and the count written as plain digits, which is
        // the part of the line to mark.
        mPlayItemCount.setText(UIUtils.boldSubstring(itemCount, Integer.toString(program.itemCount)));
        mStillCount.setText(UIUtils.boldSubstring(stillCount, Integer.toString(program.stillCount)));

        // The episode label is shown only for a non-empty string. Otherwise it is set to GONE so
        // it takes no space, and since both branches set the visibility, a later bind never keeps
        // the state from an earlier one.
        if(program.episode != null && program.episode.length() > 0) {
            mEpisode.setVisibility(VISIBLE);
            mEpisode.setText(program.episode);
        }
        else {
            mEpisode.setVisibility(GONE);
        }
    }
}
