/*
 * A list item for one Program. It shows the title, TV logo, cover image, counts, review count,
 * collection state and a scan status indicator, and handles taps that open the program, toggle its
 * collection or share it. bind stores the Program in a field, and the click handlers read that
 * field, so they act on whatever was bound last. Collection state is read again after each toggle
 * finishes or fails, and the collect control stays disabled while a request for this program is in
 * progress.
 */
package com.galvavel.seetao.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;
import com.galvavel.seetao.utils.AppUtils;

public class ProgramListItemView extends RelativeLayout implements Binder<Program> {
    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.tv_logo)
    ImageView mTvLogo;

    @InjectView(R.id.still_count)
    TextView mStillCount;

    @InjectView(R.id.item_count)
    TextView mItemCount;

    @InjectView(R.id.cover_image)
    ImageView mCoverImage;

    @InjectView(R.id.status_indicator)
    ScanAnimateViewV3 mStatusIndicator;

    @InjectView(R.id.review_count)
    TextView mReviewCount;

    @InjectView(R.id.collect_count)
    TextView mCollectCount;

    @InjectView(R.id.share)
    TextView mShare;

    /**
     * The Program from the last bind; null before any bind or after binding null, and the open
     * handlers check for that.
     */
    Program program;

    public ProgramListItemView(Context context) {
        super(context);
    }

    public ProgramListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Injection must come before the uses of mStatusIndicator below. A tap on the row itself opens
     * the program page.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(program != null)
                    ProgramPageFragment.openProgram(getContext(), program.id);
            }
        });
        mStatusIndicator.setImages(R.drawable.ic_phone_pink_small, R.drawable.ic_phone_pink_small_bg);
    }

    /**
     * Opens the program page using the overload that takes stills and a true flag.
     */
    @OnClick(R.id.review_count)
    public void openProgramPage() {
        if(program != null)
            ProgramPageFragment.openProgramToStills(getContext(), program.id, true);
    }

    /**
     * Both the result callback and the error callback refresh the collect view, so its selected
     * state, count and enabled state match the manager's state either way.
     */
    @OnClick(R.id.collect_count)
    public void toggleCollect() {
        CollectionManager.getInstance(getContext()).toggleCollection(mCollectCount, program, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(Loader.Status status) {
                updateCollectState(program);
            }

            @Override
            public void onError(int errorCode) {
                updateCollectState(program);
            }
        });
    }

    /**
     * Casts the context to Activity, so this works only when the view was created with an Activity
     * context.
     */
    @OnClick(R.id.share)
    public void share() {
        Socialize.getInstance().shareProgram((Activity) getContext(), program);
    }

    /**
     * Binding null only clears the stored program; the views keep the content of the previous
     * bind.
     */
    @Override
    public void bind(Program program) {
        this.program = program;
        if(program != null) {
            mTitle.setText(program.getDisplayTitle());
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The old logo is cleared before the new one loads, so the previous logo does not show
            // in the meantime.
            mTvLogo.setImageDrawable(null);
            imageLoader.displayImage(program.tvLogo, mTvLogo);
            imageLoader.displayImage(program.coverImageUrl, mCoverImage);
            // An online program shows both counts and the still icon. Otherwise the item count is
            // hidden but keeps its space, and the still count shows the coming-soon text with no
            // icon.
            if(program.isOnline) {
                mItemCount.setText(AppUtils.formatCount(program.itemCount));
                mItemCount.setVisibility(VISIBLE);

                mStillCount.setText(AppUtils.formatCount(program.stillCount));

                Drawable stillCountIcon = getResources().getDrawable(R.drawable.ic_still_small);
                // setCompoundDrawables draws the drawable within its own bounds, so the bounds are
                // set to the intrinsic size first.
                stillCountIcon.setBounds(0, 0, stillCountIcon.getIntrinsicWidth(), stillCountIcon.getIntrinsicHeight());
                mStillCount.setCompoundDrawables(stillCountIcon, null, null, null);
            }
            else {
                mItemCount.setVisibility(INVISIBLE);

                mStillCount.setText(R.string.comming_soon);
                mStillCount.setCompoundDrawables(null, null, null, null);
            }

            updateCollectState(program);

            setReviewCount(program);

            // The indicator is shown only when scanning is available; it animates only when the
            // program's status is also 2.
            mStatusIndicator.setVisibility(program.isScanAvailable ? VISIBLE : GONE);
            if(program.isScanAvailable && program.status == 2) {
                // Turning off child clipping lets the animation draw beyond the indicator's own
                // bounds; the other branch turns clipping back on.
                setClipChildren(false);
                mStatusIndicator.startScanAnimation();
            }
            else {
                setClipChildren(true);
                mStatusIndicator.stopScanAnimation();
            }
        }
    }

    /**
     * The collect view is disabled while the manager is collecting this program, so a second tap
     * cannot start another toggle before the first finishes.
     */
    final void updateCollectState(Program program) {
        if(program != null) {
            mCollectCount.setSelected(program.isUserCollected);
            mCollectCount.setText(AppUtils.formatCount(program.collectCount));
            CollectionManager manager = CollectionManager.getInstance(getContext());
            mCollectCount.setEnabled(!manager.isCollecting(Entity.TYPE_PROGRAM, program.id));
        }
    }

    /**
     * A count of zero or less shows the post-review prompt instead of a number.
     */
    private void setReviewCount(Program program) {
        if(program.reviewCount > 0)
            mReviewCount.setText(AppUtils.formatCount(program.reviewCount));
        else
            mReviewCount.setText(R.string.post_review);
    }
}
