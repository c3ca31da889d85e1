/*
 * Shows one vote: the vote id comes from the fragment arguments, VoteLoader fetches the detail,
 * and bindVote fills a header, an option list and a footer. Users toggle options under the vote's
 * mostOptionCount limit, and submitVote sends the checked option ids. After a reply the local
 * model is updated and redrawn with an animation. The vote field is shared by the binders, the
 * click handlers and the loader callbacks, and the static normalColor is read by both adapters.
 * Loading starts in onCreate before any view exists, so bindVote stores the vote and binds it
 * again once onCreateView has run.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.entities.Vote;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.VoteLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.adapters.ListGridWrapperAdapter;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.views.GridRow;
import com.galvavel.seetao.ui.views.ReviewListItemView;
import com.galvavel.seetao.ui.views.VoteOptionListItemView;

import java.util.ArrayList;

public class VotePageFragment extends PageFragment{
    private static final String KEY_VOTE_ID = "KeyVoteId";

    /**
     * Packed color ints; each option picks one by its index modulo the array length, so the fifth
     * option reuses the first color.
     */
    static final int[] highlightColors = {-1011127, -5737486, -9914377, -9114934};
    /**
     * Set in onCreate() from resources before any adapter binds a row.
     */
    static int normalColor;

    @InjectView(R.id.image) ImageView mImage;
    @InjectView(R.id.vote_title) TextView mVoteTitle;
    @InjectView(R.id.status) TextView mStatus;
    @InjectView(R.id.type) TextView mType;
    @InjectView(R.id.vote_button) TextView mVoteButton;
    @InjectView(R.id.hot_review_tip) View mHotReviewTip;
    @InjectView(R.id.review_1) ReviewListItemView mReview1View;
    @InjectView(R.id.review_2) ReviewListItemView mReview2View;
    @InjectView(R.id.more_review) TextView mMoreViewView;
    @InjectView(R.id.list_container) ListContainer mListContainer;
    @InjectView(R.id.list_view) ListView mListView;
    @InjectView(R.id.line_divider) View mLineDivider;

    private String voteId;
    private VoteLoader voteLoader;
    TextOptionsAdapter textOptionsAdapter;
    ImageOptionsAdapter imageOptionsAdapter;
    /**
     * Last value passed to bindVote, null until the first load returns; click handlers, counters
     * and callbacks all read and change this object.
     */
    Vote vote;

    /**
     * Builds a fresh fragment around the id and lets Navigation show it; no loading happens until
     * onCreate.
     */
    public static void open(Context context, String voteId) {
        Bundle args = new Bundle();
        // The id travels in the arguments under KEY_VOTE_ID and onCreate() reads it back before loading.
        args.putString(KEY_VOTE_ID, voteId);

        VotePageFragment fragment = new VotePageFragment();
        fragment.setArguments(args);

        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voteId = getArguments().getString(KEY_VOTE_ID);
        voteLoader = new VoteLoader();
        // Set before setupAdapters so the adapters have a color when they first bind.
        normalColor = getResources().getColor(R.color.gray_bg);

        setupAdapters();
        registerUserObserver();
        loadVote();
    }

    /**
     * Called from onCreate before any view is bound and from pull-to-refresh; the null checks
     * cover the first case. The activity is captured at call time for the error toast.
     */
    void loadVote() {
        final FragmentActivity activity = getActivity();
        if (mListContainer != null) {
            mListContainer.setRefreshing(true);
        }
        voteLoader.loadVoteDetail(voteId, new Loader.Listener<Vote>() {
            @Override
            public void onResult(Vote result) {
                bindVote(result);
                if (mListContainer != null) {
                    mListContainer.setRefreshing(false);
                }
            }

            @Override
            public void onError(int errorCode) {
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                if (mListContainer != null) {
                    mListContainer.setRefreshing(false);
                    // Sits inside the mListContainer guard, which assumes mListView is bound
                    // whenever the container is.
                    mListView.onLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vote, container, false);
        ListContainer listContainer = ButterKnife.findById(view, R.id.list_container);
        // Pull-to-refresh reloads the whole vote through the same path as the first load.
        listContainer.setOnRefreshListener(new ListView.OnRefreshListener() {
            @Override
            public void onRefresh(View v) {
                loadVote();
            }
        });

        mListView = ButterKnife.findById(view, R.id.list_view);
        final View header = inflater.inflate(R.layout.header_vote, mListView, false);
        mListView.addHeaderView(header);

        final View footer = inflater.inflate(R.layout.footer_vote, mListView, false);
        mListView.addFooterView(footer);

        // Injection runs only after the header and footer layouts have been added to the list.
        ButterKnife.inject(this, view);
        // Binds a result that arrived before the views existed; if the load is still running, vote
        // is null and bindVote returns at once.
        bindVote(vote);

        return view;
    }

    void bindVote(Vote vote) {
        this.vote = vote;
        // The vote is stored even without views, so onCreateView can bind it later.
        if (vote == null || mImage == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(vote.imageUrl, mImage);

        String title = vote.title;
        // For example, mostOptionCount 3 formats the multiple-choice text with 3, while 1 uses the
        // single-choice tip.
        String type = vote.mostOptionCount == 1 ?
                getString(R.string.single_vote_tip) : String.format(getString(R.string.multiple_vote_format), vote.mostOptionCount);

        mVoteTitle.setText(title);
        mType.setText(type);
        updateStatusText(vote);
        updateVoteButton(vote);
        updateHotReviews(vote);

        int dividerSize;
        final Resources res = getResources();
        // Display type 2 shows image options, anything else text options
        if (vote.displayType == Vote.DISPLAY_TYPE_IMAGE) {
            mListView.setAdapter(imageOptionsAdapter);
            dividerSize = res.getDimensionPixelSize(R.dimen.large_margin);
        } else {
            mListView.setAdapter(textOptionsAdapter);
            dividerSize = res.getDimensionPixelSize(R.dimen.medium_margin);
        }
        mListView.setDividerHeight(dividerSize);

        bindOptions(vote);
    }

    /**
     * Horizontal space left between the two image option columns.
     */
    private int getImageOptionWidth() {
        final Resources res = getResources();
        final DisplayMetrics display = res.getDisplayMetrics();

        int gap = getSideMargin();
        final int imageSize = res.getDimensionPixelSize(R.dimen.vote_image_option_size);

        // For example, a 1080 px screen with a 48 px margin and 400 px images leaves 1080 - 96 -
        // 800 = 184 px.
        return display.widthPixels - gap * 2 - imageSize * 2;
    }

    private int getSideMargin() {
        final Resources res = getResources();
        final DisplayMetrics display = res.getDisplayMetrics();
        // Width in dp: 1080 px at density 3 gives 360, above 340, so large_margin; 720 px at 2.25
        // gives 320, so side_margin.
        final boolean largeScreen = display.widthPixels / display.density > 340;
        return largeScreen ?
                res.getDimensionPixelSize(R.dimen.large_margin) :
                res.getDimensionPixelSize(R.dimen.side_margin);
    }

    /**
     * Runs in onCreate, so spacing is computed once from display metrics and not redone on
     * rotation within the same instance.
     */
    private void setupAdapters() {
        imageOptionsAdapter = new ImageOptionsAdapter();
        final int side = getSideMargin();
        final int gap = getImageOptionWidth();
        imageOptionsAdapter.setSpacing(side, gap);
        textOptionsAdapter = new TextOptionsAdapter();

        imageOptionsAdapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ListGridWrapperAdapter sender, View item, int position) {
                // Options can only be picked while the vote is running and not yet voted
                if (vote.isUserVoted || vote.status != Vote.STATUS_IN_PROGRESS) {
                    return;
                }

                Vote.Option option = (Vote.Option) sender.getItem(position);
                selectOption(option, item, position);
            }
        });

        textOptionsAdapter.setOnItemClickListener(new SimpleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SimpleListAdapter aAdapter, View item, int pos) {
                if (vote.isUserVoted || vote.status != Vote.STATUS_IN_PROGRESS) {
                    return;
                }

                Vote.Option option = (Vote.Option) aAdapter.getItem(pos);
                selectOption(option, item, pos);
            }
        });
    }


    /**
     * Three cases: tapping a checked option unchecks it; tapping when the limit is already reached
     * either moves a single-choice pick or shows the limit toast; otherwise the option is checked
     * and voting is enabled.
     */
    void selectOption(Vote.Option option, View item, int position) {
        final FragmentActivity activity = getActivity();

        // Counted before the toggle, so a value of 1 while unchecking means no option will remain
        // checked and the button must be disabled.
        final int checkedItems = countCheckedOptions();

        final VoteOptionListItemView optionView = (VoteOptionListItemView) item;
        if (option.isChecked) {
            optionView.updateChecked(!option.isChecked, true);
            if (checkedItems == 1) {
                mVoteButton.setEnabled(false);
            }
        } else if (countCheckedOptions() == vote.mostOptionCount) {
            boolean showLimitTip;
            if (vote.mostOptionCount == 1) {
                // Single choice: move the selection to the tapped option
                showLimitTip = !clearSelection();
                optionView.updateChecked(!option.isChecked, true);
                mVoteButton.setEnabled(true);
            } else {
                showLimitTip = true;
            }
            if (showLimitTip) {
                Toast.makeText(activity,
                        String.format(getString(R.string.vote_reach_max_selection_format),
                                vote.mostOptionCount),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            optionView.updateChecked(!option.isChecked, true);
            mVoteButton.setEnabled(true);
        }
    }

    /**
     * Unchecks all options in the list and the model.
     * @return whether a visible option view was checked
     */
    boolean clearSelection() {
        // Walks only the list's current children; options scrolled out of view are reset only
        // through the model loop below.
        boolean hasSelection = false;
        if (vote != null && vote.options != null) {
            if (mListView != null) {
                for (int i = 0, N = mListView.getChildCount(); i < N; i++) {
                    final View child = mListView.getChildAt(i);
                    if (vote.displayType != 2) {
                        if (child instanceof VoteOptionListItemView) {
                            VoteOptionListItemView option = (VoteOptionListItemView) child;
                            if (option.isChecked()) {
                                option.updateChecked(false, true);
                                hasSelection = true;
                            }
                        }
                    } else {
                        // Image options are laid out in grid rows
                        if (child instanceof ViewGroup) {
                            for (int j = 0, M = ((ViewGroup) child).getChildCount(); j < M; j++) {
                                final View subChild = ((ViewGroup) child).getChildAt(j);
                                if (subChild instanceof VoteOptionListItemView
                                        && ((VoteOptionListItemView) subChild).isChecked()) {
                                    ((VoteOptionListItemView) subChild).updateChecked(false, true);
                                    hasSelection = true;
                                }
                            }
                        }
                    }
                }
            }
            // Clears the model for every option, including those without a visible row.
            for (final Vote.Option option : vote.options) {
                option.isChecked = false;
            }
        }
        return hasSelection;
    }

    private void bindOptions(Vote vote) {
        if (vote.displayType == Vote.DISPLAY_TYPE_IMAGE) {
            imageOptionsAdapter.bindVote(vote);
        } else {
            textOptionsAdapter.bindVote(vote);
        }
    }

    /**
     * Voted or ended shows a share label, not started hides the button, and in progress shows
     * either a pending state or a vote label.
     */
    private void updateVoteButton(Vote vote) {
        // Status 1: not started, 3: ended
        if (vote.isUserVoted || vote.status == Vote.STATUS_ENDED) {
            mVoteButton.setVisibility(View.VISIBLE);
            mVoteButton.setText(getString(R.string.share_vote_to_friend));
            return;
        }
        if (vote.status == Vote.STATUS_NOT_STARTED) {
            mVoteButton.setVisibility(View.GONE);
        } else {
            mVoteButton.setVisibility(View.VISIBLE);
            if (voteLoader.isVotePending(vote.id)) {
                mVoteButton.setText(R.string.voting_in_progress);
                mVoteButton.setEnabled(false);
            } else {
                // Enabled only while at least one option is checked, so a rebind keeps the button
                // in step with the current selection.
                mVoteButton.setEnabled(countCheckedOptions() > 0 ? true : false);
                mVoteButton.setText(R.string.vote);
            }
        }
    }

    private void updateStatusText(Vote vote) {
        int status = vote.status;
        long startTime = vote.startTime;
        long endTime = vote.endTime;
        // Current time in seconds, corrected by the server time offset
        long now = System.currentTimeMillis() / 1000 + vote.diff;
        StringBuilder builder = new StringBuilder();
        if (status == Vote.STATUS_NOT_STARTED) {
            builder.append(getString(R.string.vote_not_start)).append(" ");
            // Seconds to milliseconds; for example, 7200 s to the start gives 7,200,000 ms, above
            // one hour, so the hour format with 2.
            final long diff = (startTime - now) * 1000;
            if (diff > 86400000L) {
                builder.append(String.format(getString(R.string.start_after_day), diff / 86400000L));
            } else if (diff > 3600000L) {
                builder.append(String.format(getString(R.string.start_after_hour), diff / 3600000L));
            } else {
                builder.append(String.format(getString(R.string.start_after_minute), diff / 60000L));
            }
        } else if (status == Vote.STATUS_ENDED) {
            builder.append(getString(R.string.vote_already_end));
        } else {
            builder.append(getString(R.string.vote_in_progress)).append(" ");
            // Without a time limit only the in-progress text shows; with a day or more left
            // nothing is added, and 90 s left gives 90,000 ms and the minute format with 1.
            if (vote.hasTimeLimit) {
                final long diff = (endTime - now) * 1000;
                if (diff < 3600000L) {
                    builder.append(String.format(getString(R.string.end_after_minute), diff / 60000L));
                } else if (diff < 86400000L) {
                    builder.append(String.format(getString(R.string.end_after_hour), diff / 3600000L));
                }
            }
        }
        mStatus.setText(builder.toString());
    }

    /**
     * Shows at most the first two hot reviews; the more link changes its text to say whether any
     * exist.
     */
    private void updateHotReviews(Vote vote) {
        ArrayList<Review> reviews = vote.hotReviews;
        if (reviews == null || reviews.size() == 0) {
            mReview1View.setVisibility(View.GONE);
            mReview2View.setVisibility(View.GONE);
            mLineDivider.setVisibility(View.GONE);
            mMoreViewView.setText(R.string.no_review);
            return;
        }

        final int count = reviews.size();
        mReview1View.setVisibility(View.VISIBLE);
        mLineDivider.setVisibility(View.VISIBLE);

        if (count == 1) {
            mReview2View.setVisibility(View.GONE);
        } else {
            mReview2View.setVisibility(View.VISIBLE);
        }

        mMoreViewView.setText(R.string.view_more_reviews);
        mReview1View.bind(reviews.get(0));

        if (count > 1) {
            mReview2View.bind(reviews.get(1));
        }
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        if (vote != null) {
            Socialize.getInstance().shareVote(getActivity(), vote);
        }
    }

    /**
     * The vote button doubles as a share button once the user has voted or the vote has ended,
     * matching the label set in updateVoteButton.
     */
    @OnClick(R.id.vote_button)
    public void onVoteClick() {
        if (vote == null) {
            return;
        }
        if (vote.isUserVoted || vote.status == Vote.STATUS_ENDED) {
            Socialize.getInstance().shareVote(getActivity(), vote);
        } else {
            submitVote();
        }
    }

    @OnClick(R.id.post_review)
    public void onClickPostReview() {
        if (vote != null) {
            // The post and more handlers open the same review list for this vote and differ only
            // in the final flag.
            ReviewListPageFragment.start(getActivity(), vote.id, Entity.TYPE_VOTE, true);
        }
    }

    @OnClick(R.id.more_review)
    public void onClickMoreReview() {
        if (vote != null) {
            ReviewListPageFragment.start(getActivity(), vote.id, Entity.TYPE_VOTE, false);
        }
    }

    /**
     * The adapters read the animating flag as they bind, so bindOptions rebinds the rows while it
     * is on; the flag is turned off after a delay of 35*10 = 350 without another rebind.
     */
    final void playVoteAnimation() {
        textOptionsAdapter.setAnimating(true);
        imageOptionsAdapter.setAnimating(true);
        bindOptions(vote);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                textOptionsAdapter.setAnimating(false);
                imageOptionsAdapter.setAnimating(false);
            }
        }, 35*10);
    }

    /**
     * Sends only checked option ids; with none checked, or if the user cannot be signed in, it
     * returns without disabling the button.
     */
    private void submitVote() {
        final ArrayList<String> optionIds = new ArrayList<String>();
        final int N = vote.options == null ? 0 : vote.options.size();
        for (int i = 0; i < N; i++) {
            Vote.Option option = vote.options.get(i);
            if (option.isChecked) {
                optionIds.add(option.id);
            }
        }
        if (optionIds.size() == 0) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (!AccountManager.getInstance().ensureSignedIn(activity)) {
            return;
        }
        mVoteButton.setEnabled(false);
        mVoteButton.setText(getString(R.string.voting_in_progress));

        // Submits under the id from the arguments, not vote.id.
        voteLoader.submitOptions(voteId, optionIds, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(Loader.Status result) {
                // The views may have been reset by the time the reply arrives, so the button is
                // touched only when still bound.
                if (mVoteButton != null) {
                    mVoteButton.setEnabled(true);
                    mVoteButton.setText(R.string.share_vote_to_friend);
                }
                // Marked voted and counts folded in before playVoteAnimation rebinds, so the rows
                // redraw with the new totals.
                vote.isUserVoted = true;
                applyVoteResult();
                playVoteAnimation();
                Toast.makeText(activity, R.string.vote_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error) {
                int message = 0;
                // Token expiry is left to AccountManager with no message; the other known codes
                // update the local status or voted flag so the final bindVote redraws the right
                // state.
                if (AccountManager.getInstance().handleTokenExpired(activity, error)) {
                    //do nothing
                } else if (error == VoteLoader.CODE_VOTE_NOT_STARTED) {
                    message = R.string.vote_failure_not_start;
                    vote.status = 1;
                } else if (error == VoteLoader.CODE_VOTE_ENDED) {
                    message = R.string.vote_failure_ended;
                    vote.status = 3;
                } else if (error == VoteLoader.CODE_DUPLICATE_VOTE) {
                    message = R.string.vote_failure_already_voted;
                    vote.isUserVoted = true;
                    playVoteAnimation();
                }
                if (message != 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                // The button is reset first, then bindVote recomputes its visibility and text from
                // the updated vote; for example, status 3 turns it into the share button.
                if (mVoteButton != null) {
                    mVoteButton.setEnabled(true);
                    mVoteButton.setText(R.string.vote);
                }
                bindVote(vote);
            }
        });
    }

    /**
     * A vote with a null option list counts as 0.
     */
    private int countCheckedOptions() {
        int checked = 0;
        int N = vote.options == null ? 0 : vote.options.size();
        for (int i = 0; i < N; i++) {
            checked = vote.options.get(i).isChecked ? checked + 1 : checked;
        }
        return checked;
    }

    /**
     * Counts the checked options into the local vote model after a successful vote.
     */
    final void applyVoteResult() {
        final int N = vote.options == null ? 0 : vote.options.size();
        for (int i = 0; i < N; i++) {
            Vote.Option option = vote.options.get(i);
            if (option.isChecked) {
                option.voteCount++;
                option.isChecked = false;
            }
        }
        // The voter count grows once per submission however many options were checked.
        if (N > 0) {
            vote.totalVotePersons++;
        }
    }

    /**
     * On sign-out the voted flag is cleared locally; on sign-in the server is asked, and an error
     * leaves the flag as it was. Nothing happens before the first vote loads.
     */
    @Override
    protected void onUserChanged(User user) {
        super.onUserChanged(user);
        if (vote != null) {
            if (user == null) {
                vote.isUserVoted = false;
                bindVote(vote);
            } else {
                voteLoader.queryVoteStatus(voteId, new Loader.Listener<Boolean>() {
                    @Override
                    public void onResult(Boolean voted) {
                        vote.isUserVoted = voted;
                        bindVote(vote);
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
            }
        }
    }

    /**
     * One text row per option; the adapter keeps the vote so each row can read vote-wide data.
     */
    static class TextOptionsAdapter extends SimpleListAdapter<VoteOptionListItemView, Vote.Option> {
        private boolean animating;
        private Vote vote;

        public TextOptionsAdapter() {
            super(R.layout.listitem_vote_text_option);
        }

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        public void bindVote(Vote vote) {
            this.vote = vote;
            super.setItems(vote.options);
        }

        @Override
        protected void bindItem(VoteOptionListItemView itemView, Vote.Option modelItem, int position) {
            final int N = highlightColors.length;
            itemView.setEnableProgressAnimating(animating);
            itemView.setVote(vote);
            itemView.setNormalColor(normalColor);
            // The color follows the row position; option 5 (position 4) takes highlightColors[0].
            itemView.setHighlightColor(highlightColors[position % N]);
            super.bindItem(itemView, modelItem, position);
        }
    }

    /**
     * Lays options out two per grid row; row position and cell index together give each option's
     * flat index.
     */
    static class ImageOptionsAdapter extends ListGridWrapperAdapter<Vote.Option> {
        private static final int COLUMN_COUNT = 2;
        private boolean animating;
        private Vote vote;

        public ImageOptionsAdapter() {
            super(R.layout.listitem_vote_image_option, COLUMN_COUNT);
        }

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        public void bindVote(Vote vote) {
            this.vote = vote;
            super.setItems(vote.options);
        }

        @Override
        protected void bindRow(GridRow row, int position) {
            // Only the first `columns` cells, as itemsInRow reports for this row, receive vote
            // state.
            int columns = itemsInRow(getItems().size(), position, COLUMN_COUNT);
            final int N = highlightColors.length;
            for (int i = 0; i < columns; i++) {
                final VoteOptionListItemView child = (VoteOptionListItemView) row.getChildAt(i);
                child.setVote(vote);
                child.setNormalColor(normalColor);
                child.setEnableProgressAnimating(animating);
                // Flat index is position * 2 + i; row 2, cell 0 gives index 4 and color 4 % 4 = 0.
                child.setHighlightColor(highlightColors[(position * COLUMN_COUNT + i) % N]);
            }
            super.bindRow(row, position);
        }
    }
}
