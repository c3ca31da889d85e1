/*
 * List row that shows one still: a tagged image, title, program title, clickable labels, a collect
 * button with its count, and a share button. Child views are bound in onFinishInflate, so this
 * view must be inflated from a layout before bind or any refresh is called. bind stores the still
 * and fills the children, and the collect, share and program title clicks then act on that stored
 * still. setParticiples supplies terms to highlight in the title, and refreshTitle reapplies them
 * whenever the title or the terms change.
 */
package com.galvavel.seetao.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseActivity;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;

public class StillListItemView extends LinearLayout implements GridCell<Still> {

    @InjectView(R.id.image)
    TaggedImageView mImageView;

    @InjectView(R.id.collect_count)
    TextView mCollectCountView;

    @InjectView(R.id.still_title)
    TextView mStillTitle;

    @InjectView(R.id.divider)
    View mDivider;

    @InjectView(R.id.program_title)
    TextView mProgramTitle;

    @InjectView(R.id.labels_view)
    TextView mLabelsView;

    /**
     * Still last passed to bind; when it is null, bind leaves the views as they were.
     */
    private Still still;

    public StillListItemView(Context context) {
        super(context);
    }

    public StillListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StillListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Nothing in this class hides the divider again.
     */
    public void showDivider() {
        mDivider.setVisibility(VISIBLE);
    }

    @Override
    public void bind(Still still) {
        this.still = still;
        if (still != null) {
            mImageView.setEnableTagSwitch(false);
            // Image clicks are forwarded with this row as the argument, and the listener field is
            // read at click time.
            mImageView.setOnImageClickListener(new TaggedImageView.OnImageClickListener() {
                @Override
                public void onImageClick(TaggedImageView imageView) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(StillListItemView.this);
                    }
                }
            });
            mImageView.bindImage(still.taggedImage, still.actors, true);
            // Label clicks cast the context to BaseActivity, so a label tap throws in any other
            // context.
            mImageView.setOnLabelClickListener(new TaggedImageView.OnLabelClickListener() {
                @Override
                public void onLabelClick(String label) {
                    ((BaseActivity) getContext()).openLabel(label);
                }
            });
            refreshCollectCount();

            mStillTitle.setText(still.title);
            boolean hasTitle = !TextUtils.isEmpty(still.title);
            mStillTitle.setVisibility(hasTitle ? VISIBLE : GONE);

            boolean hasProgram = !TextUtils.isEmpty(still.programTitle);
            mProgramTitle.setVisibility(hasProgram ? VISIBLE : GONE);

            // Text is only replaced when a program title exists, so a hidden view may still hold
            // an earlier still's text.
            if (hasProgram) {
                mProgramTitle.setText(still.programTitle);
            }
            if (still.labels != null && still.labels.size() > 0) {
                mLabelsView.setVisibility(VISIBLE);
                ViewHelper.setClickableLabels(mLabelsView, still.labels, new ViewHelper.OnLabelClickListener() {
                    @Override
                    public void onLabelClick(int index, String label) {
                        ((BaseActivity) getContext()).openLabel(label);
                    }
                });
            } else {
                mLabelsView.setVisibility(GONE);
            }
            // Reapplies the participle highlighting to the title just set.
            refreshTitle();
        }
    }

    /**
     * Terms to highlight in the title; null until setParticiples is first called.
     */
    private ArrayList<String> participles;

    public void setParticiples(ArrayList<String> participles) {
        // The list is copied, so later changes by the caller don't affect highlighting. A null
        // argument clears the highlighting.
        this.participles = new ArrayList<String>();
        if (participles != null) {
            this.participles.addAll(participles);
        }
        refreshTitle();
    }

    /**
     * Resets the plain title first, so highlighting starts from the still's own text, then
     * highlights the participles in pink.
     */
    void refreshTitle() {
        if (mStillTitle != null && still != null && still.title != null) {
            mStillTitle.setText(still.title);
        }
        ViewHelper.highlightLabels(this.participles, getResources().getColor(R.color.pink), mStillTitle);
    }

    /**
     * Read at click time by the image click listener set in bind.
     */
    OnStillImageClickListener imageClickListener;

    public interface OnStillImageClickListener {
        void onImageClick(StillListItemView stillListItemView);
    }

    public void setOnStillImageClickListener(OnStillImageClickListener listener) {
        this.imageClickListener = listener;
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        // Requires the context to be an Activity; the tagged image view is passed along with the
        // still.
        Activity context = (Activity) getContext();
        Socialize.getInstance().shareStill(context, still, mImageView);
    }

    @OnClick(R.id.collect_count)
    public void onCollectClick() {
        // The manager receives the count view and the still. Both outcomes refresh the count, so
        // the text, selection and enabled state catch up whether the toggle succeeds or fails.
        CollectionManager.getInstance(getContext()).toggleCollection(mCollectCountView, still, new Loader.Listener<Loader.Status>() {

            @Override
            public void onResult(Loader.Status object) {
                refreshCollectCount();
            }

            @Override
            public void onError(int errorCode) {
                refreshCollectCount();
            }
        });
    }

    @OnClick(R.id.program_title)
    public void onProgramTitleClick() {
        // Taps are ignored when the still has no program id.
        if (still != null && still.programId != null && still.programId.length() != 0) {
            ProgramPageFragment.openProgram(getContext(), still.programId);
        }
    }

    /**
     * Selected marks whether the user has collected this still. The view is disabled while the
     * manager reports a collect request in progress for it, so it takes no taps until
     * refreshCollectCount runs again after that request.
     */
    final void refreshCollectCount() {
        Still still = this.still;
        if (still != null && mCollectCountView != null) {
            mCollectCountView.setText(AppUtils.formatCount(still.collectCount));
            mCollectCountView.setSelected(still.isUserCollected);
            CollectionManager manager = CollectionManager.getInstance(getContext());
            boolean collecting = manager.isCollecting(Entity.TYPE_STILL, still.id);
            mCollectCountView.setEnabled(!collecting);
        }
    }
}
