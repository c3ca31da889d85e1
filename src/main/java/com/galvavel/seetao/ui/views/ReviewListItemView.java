/*
 * Shows one review in a list row and handles its actions. bind fills the name, content, time, vote
 * counts and avatar, and lays out the optional target title. The up and down handlers send a vote
 * through this row's ReviewLoader and use refreshVoteState to lock both buttons while that
 * review's vote is pending. A long press on the row or on the content opens a complaint menu, or a
 * delete confirmation for the signed-in author. Deleting removes the review from the adapter,
 * animated when a ListView ancestor is found. Call setShowTarget before bind and setAdapter before
 * a long press.
 */
package com.galvavel.seetao.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ReviewLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.TopicReviewListPageFragment;
import com.galvavel.seetao.ui.adapters.AbstractAdapter;
import com.galvavel.seetao.ui.base.list.ListViewAnimationHelper;
import com.galvavel.seetao.ui.widgets.AlertDialogView;
import com.galvavel.seetao.ui.widgets.TopicAttacher;
import com.galvavel.seetao.utils.AppUtils;
import com.galvavel.seetao.utils.ImageHelper;
import com.galvavel.seetao.utils.TimeUtils;

public class ReviewListItemView extends RelativeLayout implements Binder<Review> {

    /**
     * When true and a ListView ancestor exists, a successful delete animates the row out instead
     * of removing it with a toast.
     */
    boolean useDeleteAnimation = true;

    /**
     * Read only in bind, so a change takes effect on the next bind.
     */
    private boolean showTarget = false;

    /**
     * Holds the last bound review and may be null. The vote handlers check for null, while the
     * share, target, menu and delete paths assume a review is set.
     */
    private Review review;

    @InjectView(R.id.avatar)
    CircularImageView mAvatar;

    @InjectView(R.id.user_name)
    TextView mUserName;

    @InjectView(R.id.content)
    TextView mContent;

    @InjectView(R.id.time)
    TextView mTime;

    @InjectView(R.id.up)
    TextView mUp;

    @InjectView(R.id.down)
    TextView mDown;

    @InjectView(R.id.target_title)
    TextView mTargetTitle;

    /**
     * The adapter whose item list holds this row's review. Without it showReviewMenu does nothing,
     * and deleteReview relies on it being set.
     */
    AbstractAdapter adapter;

    /**
     * Every vote, delete and report from this row goes through this loader, and its pending check
     * gates both vote buttons.
     */
    private ReviewLoader reviewLoader = new ReviewLoader();

    public ReviewListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewListItemView(final Context context) {
        super(context);
    }

    public ReviewListItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // A long press anywhere on the row opens the same menu as a long press on the content.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                return showReviewMenu();
            }
        });
    }

    public void setShowTarget(final boolean showTarget) {
        this.showTarget = showTarget;
    }

    public void setAdapter(final AbstractAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUseDeleteAnimation(final boolean useDeleteAnimation) {
        this.useDeleteAnimation = useDeleteAnimation;
    }

    /**
     * Binds data to this view.
     */
    @Override
    public void bind(final Review data) {
        // The review is stored before the null check, so a null bind leaves the handlers seeing
        // null while the child views keep the previous review's text.
        review = data;

        if (data == null) {
            return;
        }

        mUserName.setText(data.userNickName);
        // if status is 9, it should display different text
        if (data.status == Review.STATUS_NOT_SHOW) {
            mContent.setText(R.string.review_not_legal);
        } else {
            mContent.setText(data.content);
        }

        // set top margin of content according to whether the target title is shown
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The title shows only when showTarget is set and targetTitle is non-empty. The content's
        // top margin then grows from 9dp to 30dp to clear it, e.g. at density 1.5 from 13 px (9 x
        // 1.5 = 13.5, truncated) to 45 px.
        if (showTarget && data.targetTitle != null && data.targetTitle.length() > 0) {
            mTargetTitle.setText(data.targetTitle);
            mTargetTitle.setVisibility(VISIBLE);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
            mContent.setLayoutParams(params);
        } else {
            mTargetTitle.setVisibility(GONE);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
            mContent.setLayoutParams(params);
        }

        // Attaches topic handling to the content text; a tapped topic is unwrapped into a tag and
        // opens the topic review list for that tag.
        final TopicAttacher topicAttacher = TopicAttacher.attach(mContent);
        topicAttacher.setOnTopicClickListener(new TopicAttacher.OnTopicClickListener() {
            @Override
            public void onTopicClick(final String topic) {
                final String tag = TopicAttacher.unwrapTopic(topic);
                TopicReviewListPageFragment.open(ReviewListItemView.this.getContext(), tag);
            }
        });
        // The time is scaled by 1000 in long arithmetic, e.g. 1,400,000,000 becomes
        // 1,400,000,000,000, which an int product could not hold.
        mTime.setText(TimeUtils.formatRelativePast(getContext(), data.time * 1000L));
        mUp.setText(AppUtils.formatCount(data.upCount));
        mUp.setSelected(data.isUserUpped);
        mDown.setText(AppUtils.formatCount(data.downCount));
        mDown.setSelected(data.isUserDowned);
        // CircularImageView fails on a null drawable, which the default options set while loading.
        ImageLoader.getInstance().displayImage(data.userAvatarUrl, mAvatar, ImageHelper.createOptionsBuilder()
                .showImageOnLoading(R.drawable.scan_result_item_gray_circle)
                .showImageForEmptyUri(R.drawable.scan_result_item_gray_circle).build());

        // Applies the pending lock, so a row rebound while its vote is in flight keeps both
        // buttons disabled.
        refreshVoteState();
    }

    /**
     * Toggles the up vote: the new state is the opposite of the button's current selection, so
     * pressing a selected up button sends an un-vote. Nothing is sent while this review already
     * has a vote pending.
     */
    @OnClick(R.id.up)
    public void onUpClick() {
        final Review review = this.review;
        if (review == null || reviewLoader.isReviewPending(review.id)) {
            return;
        }
        final boolean isUpped = !mUp.isSelected();
        // The true argument marks an up vote. Both callbacks refresh, so the buttons are
        // re-enabled whether the request succeeds or fails.
        reviewLoader.voteReview(getContext(), review, true, isUpped, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(final Loader.Status data) {
                refreshVoteState();
            }

            @Override
            public void onError(final int errorCode) {
                refreshVoteState();
            }
        });
        // Refreshing right after sending disables both buttons while the request is pending, which
        // blocks a second vote from either button.
        refreshVoteState();
    }

    /**
     * Rereads the counts and flags from the stored Review, so the shown numbers change only as
     * that object's fields change. Enabled and clickable follow the loader's pending state for the
     * review's id.
     */
    final void refreshVoteState() {
        if (review == null) {
            return;
        }
        final boolean enable = !reviewLoader.isReviewPending(review.id);
        mUp.setEnabled(enable);
        mUp.setClickable(enable);
        mUp.setText(AppUtils.formatCount(review.upCount));
        mUp.setSelected(review.isUserUpped);
        mDown.setEnabled(enable);
        mDown.setClickable(enable);
        mDown.setSelected(review.isUserDowned);
        mDown.setText(AppUtils.formatCount(review.downCount));
    }

    /**
     * Mirrors onUpClick for the down vote, passing false as the direction and toggling from
     * mDown's selection.
     */
    @OnClick(R.id.down)
    public void onDownClick() {
        final Review review = this.review;
        if (review == null || reviewLoader.isReviewPending(review.id)) {
            return;
        }
        final boolean isDowned = !mDown.isSelected();
        reviewLoader.voteReview(getContext(), review, false, isDowned, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(final Loader.Status data) {
                refreshVoteState();
            }

            @Override
            public void onError(final int errorCode) {
                refreshVoteState();
            }
        });
        refreshVoteState();
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        // The cast requires the view's context to be an Activity.
        final Activity activity = (Activity) getContext();
        Socialize.getInstance().shareReview(activity, review);
    }

    @OnClick(R.id.target_title)
    public void onTargetClick() {
        // Opens the review's target link through the app's navigation and assumes a review has
        // been bound.
        Navigation.handleUri(getContext(), review.targetUrl);
    }

    @OnLongClick(R.id.content)
    public boolean onLongClick() {
        // Opens the same menu as a row long press; the returned flag tells whether the press was
        // consumed.
        return showReviewMenu();
    }

    boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Returns false without an adapter, leaving the long press unconsumed. Anyone but the
     * signed-in author gets the complaint menu, including a signed-out user or anyone viewing a
     * review with no userId. The author gets a delete confirmation. Both paths return true.
     */
    boolean showReviewMenu() {
        if (!hasAdapter()) {
            return false;
        }
        final Review review = this.review;
        final User user = AccountManager.getInstance().getUser();
        if (user == null || review.userId == null || !user.uid.equals(review.userId)) {
            final AlertDialogView dialog = AlertDialogView.createContextMenu(getContext());
            dialog.setOnButtonClickListener(new AlertDialogView.OnButtonClickListener() {

                @Override
                public void onButtonClick(final int which) {
                    // Maps the menu position to a complaint status: the six items run from 0 to 5
                    // and map to 2 to 7, e.g. the ads item at 1 sends 3. This array and the item
                    // list must stay in the same order.
                    final int[] statuses = {2, 3, 4, 5, 6, 7};
                    reportReview(statuses[which]);
                }
            });
            dialog.setTitle(R.string.complaint_title);
            dialog.setItemsFromResources(new int[]{R.string.complaint_porn, R.string.complaint_ads,
                    R.string.complaint_reactionary, R.string.complaint_violence,
                    R.string.complaint_unauthorized, R.string.complaint_other});
            dialog.show();
        } else {
            // offer to delete the review
            final String title = getResources().getString(R.string.delete_review_title);
            AlertDialogView.showDeleteConfirm(getContext(), title, new AlertDialogView.OnDeleteCancelListener() {
                @Override
                public void onConfirm() {
                    deleteReview();
                }

                @Override
                public void onCancel() {

                }

            });
        }
        return true;
    }

    /**
     * Deletes the stored review through the loader. On success the row is found in the adapter by
     * indexOf, and an index below zero means the item is already gone, so nothing changes. This
     * needs the adapter set and an Activity context.
     */
    void deleteReview() {
        final Review review = this.review;
        final Activity activity = (Activity) getContext();
        reviewLoader.deleteReview(review.id, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(final Loader.Status data) {
                final ListView list = findListView();
                final AbstractAdapter adapter = ReviewListItemView.this.adapter;
                final int position = adapter.getItems().indexOf(review);
                if (position < 0) {
                    return;
                }
                if (list != null && useDeleteAnimation) {
                    final ListViewAnimationHelper animHelper = new ListViewAnimationHelper(adapter, adapter.getItems());
                    // List positions count header views before adapter items, so adapter index 3
                    // under 2 headers is list position 5.
                    animHelper.removeItemAt(list, list.getHeaderViewsCount() + position);
                } else {
                    // Without animation a success toast is shown and the item is removed directly;
                    // the animated path shows no toast.
                    Toast.makeText(activity, R.string.review_del_success, Toast.LENGTH_SHORT).show();
                    adapter.removeItem(position);
                }
            }

            @Override
            public void onError(final int errorCode) {
                Toast.makeText(activity, R.string.review_del_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a complaint carrying the chosen status for the review through loadWithLogin, then
     * toasts success or failure.
     */
    void reportReview(final int status) {
        final Review review = this.review;
        final Activity activity = (Activity) getContext();
        reviewLoader.loadWithLogin(activity, review.id, status, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(final Loader.Status data) {
                Toast.makeText(activity, R.string.review_complaint_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(final int errorCode) {
                Toast.makeText(activity, R.string.review_complaint_failure, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Walks up the parents and returns the first ListView. It returns null once a parent is not a
     * ViewGroup, such as at the top of the view tree, or when the row is detached.
     */
    ListView findListView() {
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (parent instanceof ListView) {
                return (ListView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

}
