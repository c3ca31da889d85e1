/*
 * Shows one program's page: a header with cover, title, channel, time, collect count and scan
 * controls, a horizontal picker of related selections, and a sticky-header list. A sliding segment
 * switches that list between stills, comments, optional activities and play items. The program id
 * comes in through the fragment arguments, and onCreate starts ProgramLoader. Every result,
 * whether first load, refresh, selection change or posted review, goes through bindProgram, which
 * fills the header, feeds the lazily built adapters and picks the adapter for tabIndex. Comments
 * page further through ReviewLoader, with moreMode keeping their load-more state across tab
 * switches, and event bus subscriptions run from onCreate to onDestroy.
 */
package com.galvavel.seetao.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Activity;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ProgramLoader;
import com.galvavel.seetao.model.loaders.ReviewLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.adapters.ListGridWrapperAdapter;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.base.list.StickyListHeadersListView;
import com.galvavel.seetao.ui.helpers.SlidingSegmentTracker;
import com.galvavel.seetao.ui.helpers.StickyHeaderListScrollInfo;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.scan.ScanPageFragment;
import com.galvavel.seetao.ui.views.CommentBarView;
import com.galvavel.seetao.ui.views.ProgramSimpleSelectionView;
import com.galvavel.seetao.ui.views.ReviewListItemView;
import com.galvavel.seetao.ui.widgets.LoadMoreView;
import com.galvavel.seetao.ui.widgets.ProgressView;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;
import com.galvavel.seetao.ui.widgets.SlidingSegment;
import com.galvavel.seetao.ui.widgets.TopicAttacher;
import com.galvavel.seetao.utils.AppUtils;
import com.galvavel.seetao.utils.TimeUtils;
import com.galvavel.seetao.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * tabIndex, program and the adapters are shared state. The inner adapter classes are non-static so
 * they can read program and call configureSegment, createSegmentHeader and the spoiler checks
 * directly.
 */
public class ProgramPageFragment extends PageFragment {

    private static final String KEY_PROGRAM_ID = "KeyProgramId";
    private static final String KEY_PREFILLED_TEXT = "KeyPrefilledText";
    private static final String KEY_SCROLL_TO_STILLS = "KeyScrollToStills";
    private static final String KEY_TAB_INDEX = "KeyTabIndex";
    /**
     * These values are handed to mListView.setMoreMode; moreMode may also hold
     * LoadMoreView.MODE_FAILED after a failed review load.
     */
    private static final int MORE_MODE_HAS_MORE = 1;
    private static final int MORE_MODE_NONE = 4;
    /**
     * Four-tab icons, one per tab in the order getAdapterForTab uses when the program has
     * activities: stills, comments, activities, play items.
     */
    static final int[] SELECTED_FULL_TAB_ICONS = new int[]{
            R.drawable.ic_grid_highlight,
            R.drawable.ic_tucao_small_pink,
            R.drawable.ic_activity_small_pink,
            R.drawable.ic_item_highlight
            };

    static final int[] NORMAL_FULL_TAB_ICONS = new int[]{
            R.drawable.ic_grid_normal,
            R.drawable.ic_tucao_small_white,
            R.drawable.ic_activity_small_white,
            R.drawable.ic_item_normal
            };

    /**
     * Three-tab variants for a program without activities; the activity icon is dropped, so
     * indexes 0 to 2 match stills, comments and play items.
     */
    static final int[] SELECTED_SHORT_TAB_ICONS = new int[]{
            R.drawable.ic_grid_highlight,
            R.drawable.ic_tucao_small_pink,
            R.drawable.ic_item_highlight
    };

    static final int[] NORMAL_SHORT_TAB_ICONS = new int[]{
            R.drawable.ic_grid_normal,
            R.drawable.ic_tucao_small_white,
            R.drawable.ic_item_normal
    };

    @InjectView(R.id.cover_image)
    ImageView mCoverImageView;
    @InjectView(R.id.title)
    TextView mTitleView;
    @InjectView(R.id.tv_logo)
    ImageView mTvLogo;
    @InjectView(R.id.channel_name)
    TextView mChannelName;
    @InjectView(R.id.time)
    TextView mTimeView;
    @InjectView(R.id.collect_count)
    TextView mCollectCountView;
    @InjectView(R.id.list_container)
    ListContainer mListContainer;
    @InjectView(R.id.list_view)
    StickyListHeadersListView mListView;
    @InjectView(R.id.play_button)
    View mPlayButton;
    @InjectView(R.id.description)
    TextView mDescription;
    @InjectView(R.id.update_status)
    TextView mUpdateStatus;

    @InjectView(R.id.selection_layout)
    View mSelectionLayout;

    @InjectView(R.id.program_selection_horizontal_scroll)
    RecyclerView mRecyclerView;

    @InjectView(R.id.status)
    ScanAnimateViewV3 mStatusView;

    @InjectView(R.id.scan_layout)
    ViewGroup mScanLayout;

    @InjectView(R.id.status_line_layout)
    ViewGroup mStatusLineLayout;

    @InjectView(R.id.scan)
    ScanAnimateViewV3 mScanView;

    @InjectView(R.id.comment_bar)
    CommentBarView mCommentBar;

    /**
     * programId follows the last bound program, so it changes when a selection loads a different
     * program.
     */
    String programId;
    /**
     * Selected tab: 0 stills, 1 comments, then activities at 2 and play items at 3, or play items
     * at 2 when there are no activities. It is saved in onSaveInstanceState.
     */
    int tabIndex;
    private boolean scrollToStills;
    private String prefilledText;
    Program program;
    private ProgramLoader programLoader;
    private ReviewLoader reviewLoader;
    private StickyHeaderGridAdapter stillAdapter;

    private StickyHeaderListAdapter commentAdapter;
    private StickyHeaderListAdapter activityAdapter;
    private StickyHeaderGridAdapter itemAdapter;

    private SlidingSegmentTracker segmentTracker = new SlidingSegmentTracker();
    /**
     * One saved scroll position per tab; four is the most tabs the segment shows.
     */
    private StickyHeaderListScrollInfo[] scrollInfos = new StickyHeaderListScrollInfo[4];

    /**
     * Starts as 150 dp and is converted to pixels once in onCreate, e.g. 300 px at a density of 2.
     * It sets the height of the empty preview placeholder rows.
     */
    private int emptyPreviewHeight = 150;
    /**
     * Load-more state for the comment tab. It is kept here because the list view's own mode is
     * reset whenever another tab is shown.
     */
    int moreMode = MORE_MODE_HAS_MORE;

    /**
     * Delegates with defaults: no scroll to the comment tab and no prefilled text.
     */
    public static void openProgram(Context context, String programId) {
        openProgramToStills(context, programId, false);
    }

    public static void openProgramToStills(Context context, String programId,
                                           boolean scrollToStills) {
        openProgramWithText(context, programId, scrollToStills, null);
    }

    /**
     * Packs the arguments and pushes a new fragment through Navigation. prefilledText is stored
     * only when non-null, so onCreate otherwise reads its null default.
     */
    public static void openProgramWithText(Context context, String programId,
                                           boolean scrollToStills, String prefilledText) {
        Bundle args = new Bundle();
        args.putString(KEY_PROGRAM_ID, programId);
        args.putBoolean(KEY_SCROLL_TO_STILLS, scrollToStills);
        if (prefilledText != null) {
            args.putString(KEY_PREFILLED_TEXT, prefilledText);
        }
        ProgramPageFragment fragment = new ProgramPageFragment();
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here, so the page has to be opened through one of the
        // static openers.
        Bundle args = getArguments();
        programId = args.getString(KEY_PROGRAM_ID);
        scrollToStills = args.getBoolean(KEY_SCROLL_TO_STILLS, false);
        prefilledText = args.getString(KEY_PREFILLED_TEXT, null);
        // Fragment arguments survive re-creation, so removing the flag keeps a restored page from
        // jumping to tab 1 a second time.
        args.remove(KEY_SCROLL_TO_STILLS);

        // Only the tab survives a restore; the program is loaded afresh below in every case.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt(KEY_TAB_INDEX, 0);
        }
        programLoader = new ProgramLoader();

        // All four scroll infos exist before any tab switch can save into them.
        for (int i = 0; i < 4; i++) {
            scrollInfos[i] = new StickyHeaderListScrollInfo();
        }

        // Turns the 150 dp default into pixels for the current screen.
        emptyPreviewHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, emptyPreviewHeight, getResources().getDisplayMetrics());
        // The load starts before any view exists, so mListContainer is still null and no refresh
        // indicator is shown. onCreateView later binds whatever program has arrived by then, or
        // null.
        loadProgram(programId, true);
        // Registered here and unregistered in onDestroy, so the subscriptions last through view
        // destruction and re-creation.
        getBus().register(this);
        reviewLoader = new ReviewLoader();
    }

    /**
     * refresh only decides whether the refresh indicator is turned on at the start. Selection
     * changes pass false and show ProgressView instead, which both callbacks hide.
     */
    private void loadProgram(String targetProgramId, final boolean refresh) {
        if (mListContainer != null && refresh) {
            mListContainer.setRefreshing(true);
        }
        programLoader.loadProgram(targetProgramId, new Loader.Listener<Program>() {
            @Override
            public void onResult(Program program) {
                // View fields are null-checked because the result can arrive before onCreateView
                // or after the view is gone.
                if (mListContainer != null) {
                    mListContainer.setRefreshing(false);
                }
                // The result replaces program entirely, comments included, so review paging
                // continues from what this load returned.
                bindProgram(program);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ProgressView.hide(activity);
                }
            }

            @Override
            public void onError(int errorCode) {
                // The toast and the progress hiding need an attached activity, which the callback
                // may no longer have.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity,
                            R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                    ProgressView.hide(activity);
                }
                if (mListContainer != null) {
                    mListContainer.setRefreshing(false);
                    mListView.setMoreMode(LoadMoreView.MODE_FAILED);
                }
                // When a program was shown before the failure, it is bound again so the page stays
                // filled with it.
                if (program != null) {
                    bindProgram(program);
                }
            }
        });
    }

    /**
     * Loads one page of reviews after the last comment held, or the first page when refreshing;
     * nothing happens before a program exists.
     */
    void loadReviews(final boolean refresh) {
        if (program == null) {
            return;
        }
        int totalCount = program.comments == null ? 0 : program.comments.size();
        // Paging cursor: with 25 comments and refresh false it is the id of comments.get(24); a
        // refresh or an empty list asks from "0".
        String lastId = refresh || totalCount == 0 ? "0" : program.comments.get(totalCount - 1).id;
        // Captured so a late response can be checked against the program shown when it arrives.
        final String programId = program.id;
        final int limit = ProgramLoader.pageSize;
        reviewLoader.loadProgramReviewsAndTopics(
                program.id, new Loader.Listener<ReviewLoader.ProgramReviewAndTopic>() {
                    @Override
                    public void onResult(ReviewLoader.ProgramReviewAndTopic data) {
                        // Drops the response if another program was bound meanwhile, for example
                        // after picking a different selection.
                        if (programId.equals(ProgramPageFragment.this.programId) && program != null) {
                            program.reviewCount = data.reviewCount;
                            if (program.comments == null) {
                                program.comments = new ArrayList<>();
                            }
                            // A refresh replaces the list with the returned page; a later page is
                            // appended to it.
                            if (refresh) {
                                program.comments = data.reviews;
                            } else if (data.reviews != null) {
                                program.comments.addAll(data.reviews);
                            }
                            getCommentAdapter().setItems(program.comments);
                            int newItemCount = data.reviews == null ? 0 : data.reviews.size();
                            // A full page means more may follow: with a limit of L, getting L
                            // reviews back keeps load more on, and fewer turns it off. The list
                            // view is updated only while the comment tab shows, and moreMode keeps
                            // the result for later tab switches.
                            boolean hasMore = newItemCount >= limit;
                            if (mListView != null && tabIndex == 1) {
                                mListView.setHasMore(hasMore);
                            }
                            if (!hasMore) {
                                moreMode = MORE_MODE_NONE;
                            } else {
                                moreMode = MORE_MODE_HAS_MORE;
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (mListView != null && tabIndex == 1) {
                            mListView.setMoreMode(LoadMoreView.MODE_FAILED);
                        }
                        // more mode after a failed load
                        moreMode = LoadMoreView.MODE_FAILED;
                    }
                }, lastId, limit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is looked up on its own and set up before ButterKnife.inject, so its
        // headers, footer and current-tab adapter are in place. inject then assigns it again along
        // with every other field.
        View view = inflater.inflate(R.layout.fragment_program, container, false);
        mListView = (StickyListHeadersListView) ButterKnife.findById(view, R.id.list_view);
        mListView.enableLoadMoreView();
        ViewHelper.setLayerTypeForPerformance(mListView);
        setupListView(inflater);

        ButterKnife.inject(this, view);
        mScanView.setImages(
                R.drawable.ic_phone_medium,
                R.drawable.ic_phone_medium_bg);
        mStatusView.setImages(
                R.drawable.ic_phone_pink_small,
                R.drawable.ic_phone_pink_small_bg);
        // A refresh reloads the whole program, while load more fetches only the next page of
        // reviews.
        mListContainer.setOnRefreshListener(new ListView.OnRefreshListener() {
            @Override
            public void onRefresh(View listView) {
                loadProgram(programId, true);
            }
        });
        mListContainer.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(View listView) {
                loadReviews(false);
            }
        });
        // Runs after inject because it needs mRecyclerView.
        setupRecyclerView();

        // Binds a program that loaded before this view existed; with null, it shows the refresh
        // indicator instead.
        bindProgram(program);
        // The bar is placed without animation so its first state matches the tab.
        updateCommentBarVisibility(false);
        return view;
    }

    /**
     * Returns false so the touch is not consumed and the list keeps its normal handling; only the
     * keyboard and the comment bar's focus are dropped.
     */
    @OnTouch({R.id.list_container, R.id.list_view})
    public boolean onTouchOtherThanCommentBar() {
        UIUtils.hideKeyboard(mCommentBar);
        mCommentBar.clearFocus();
        return false;
    }

    /**
     * The bar shows only on the comment tab once a program exists. While it shows, the list
     * container gets bottom padding of the bar height, so the last rows are not hidden under it.
     */
    private void updateCommentBarVisibility(boolean animated) {
        boolean needShow = program != null && tabIndex == 1;

        if(needShow && mListContainer != null) {
            int bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
            mListContainer.setPadding(0, 0, 0, bottomHeight);
        }
        else if(mListContainer != null)
            mListContainer.setPadding(0, 0, 0, 0);

        // Nothing happens when the bar is already in the wanted state. A bar hidden without
        // animation rests at translationY equal to its measured height, and the animated show
        // slides it back to 0.
        if(needShow != (mCommentBar.getVisibility() == View.VISIBLE)) {
            int barHeight = mCommentBar.getMeasuredHeight();

            if(!animated) {
                mCommentBar.setVisibility(needShow ? View.VISIBLE : View.GONE);
                mCommentBar.setTranslationY(needShow ? 0 : barHeight);
            }
            else if(animated) {
                if(needShow) {
                    mCommentBar.setVisibility(View.VISIBLE);
                    mCommentBar.animate().translationY(0);
                }
                else {
                    // Hiding slides the bar down by its height and sets GONE only when the slide
                    // ends, so the bar stays visible during the animation. The listener removes
                    // itself at that point.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(
                            mCommentBar,
                            "translationY",
                            0, barHeight);

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animator.removeAllListeners();
                            mCommentBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The adapters are dropped with the view, so the lazy getters build fresh ones when the
        // next view asks for them.
        commentAdapter = null;
        activityAdapter = null;
        stillAdapter = null;
        super.onDestroyView();
    }

    /**
     * Row types for CommentAdapter: review rows, the no-review placeholder and the review header
     * at position 0.
     */
    static int VIEW_TYPE_ITEM = 0;
    static int VIEW_TYPE_EMPTY = 1;
    static int VIEW_TYPE_HEADER = 2;

    /**
     * The inflated program header and a spacer sit above the sticky segment header. The adapter
     * chosen here depends on hasNoActivities, which is true while program is null, so bindProgram
     * checks the choice again once the program arrives.
     */
    private void setupListView(LayoutInflater inflater) {
        FragmentActivity activity = this.getActivity();
        View headerView = inflater.inflate(R.layout.header_program, null, false);
        mListView.addHeaderView(headerView);
        mListView.addHeaderView(ViewHelper.createSpacerViewFromResource(activity,
                R.dimen.medium_margin));
        mListView.addFooterView(ViewHelper.createSideMarginSpacer(activity));
        mListView.setAdapter(getAdapterForTab(tabIndex));
    }

    /**
     * Refreshes the whole page from a program. A null program only shows the refreshing state;
     * views are filled only once both a program and the list view exist.
     */
    private void bindProgram(Program program) {
        if (program != null) {
            programId = program.id;
        }
        this.program = program;
        if (program == null && mListContainer != null) {
            mListContainer.setRefreshing(true);
        }
        if (program != null) {
            // A program with no comments, or with fewer than one page of them, starts with load
            // more off.
            moreMode = program.comments == null || program.comments.size() < ProgramLoader
                    .pageSize ? MORE_MODE_NONE
                    : MORE_MODE_HAS_MORE;
        }
        if (program == null || mListView == null) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        mTitleView.setText(program.title);
        ImageLoader imageLoader = ImageLoader.getInstance();

        // With a current channel, the logo, time, name and scan state come from it; otherwise they
        // come from the program's own fields. The channel time is multiplied by 1000 before
        // formatting, while playTime is passed unchanged.
        if (program.currentChannel != null) {
            imageLoader.displayImage(program.currentChannel.logoUrl, mTvLogo);
            mTimeView.setText(TimeUtils.formatDateTime(activity,
                    program.currentChannel.time * 1000L));
            mChannelName.setText(program.currentChannel.name);
            mStatusView.setVisibility(
                    program.currentChannel.isScanAvailable ? View.VISIBLE : View.GONE);

            if (program.currentChannel.isPlaying) {
                // Children of the status line are not clipped while the status animation runs, so
                // the animation can draw outside the child's bounds.
                mStatusLineLayout.setClipChildren(false);
                mStatusView.startScanAnimation();
            } else {
                mStatusView.stopScanAnimation();
            }

        } else {
            imageLoader.displayImage(program.tvLogo, mTvLogo);
            mTimeView.setText(TimeUtils.formatDateTime(activity, program.playTime));
            mChannelName.setText(program.tvName);
            mStatusView.setVisibility(
                    program.isScanAvailable ? View.VISIBLE : View.GONE);
            // Without a channel, the animation depends on isScanEnabled rather than on a playing
            // flag.
            if (isScanEnabled()) {
                mStatusLineLayout.setClipChildren(false);
                mStatusView.startScanAnimation();
            } else {
                mStatusView.stopScanAnimation();
            }
        }

        imageLoader.displayImage(program.coverImageUrl, mCoverImageView);
        // The count and the selected state are refreshed again by onCollectionChanged when the bus
        // reports a change.
        mCollectCountView.setText(AppUtils.formatCount(program.collectCount));
        mCollectCountView.setSelected(program.isUserCollected);
        // The large scan block shows only when spoiler scanning applies; see isSpoilerScanEnabled.
        if (isSpoilerScanEnabled()) {
            mScanLayout.setVisibility(View.VISIBLE);
            mScanView.startScanAnimation();
        } else {
            mScanLayout.setVisibility(View.GONE);
            mScanView.stopScanAnimation();
        }
        if (TextUtils.isEmpty(program.playUrl)) {
            mPlayButton.setVisibility(View.GONE);
        } else {
            mPlayButton.setVisibility(View.VISIBLE);
        }
        mDescription.setText(program.description);
        // For status 1, or for status 2 with scanning and spoiler checks on, the play items and
        // stills are emptied in the program object itself. The grid adapters then show their
        // placeholder rows.
        if (program.status == 1 ||
                (program.status == 2 &&
                        program.isScanAvailable && program.enableSpoilerCheck)) {
            if (program.playItems != null) {
                program.playItems.clear();
            }
            if (program.stills != null) {
                program.stills.clear();
            }
            if (program.simpleStills != null) {
                program.simpleStills.clear();
            }
        }
        // Each getter creates its adapter on first use, so all four exist after the first bind
        // even if their tabs were never shown.
        getItemAdapter().setItems(program.playItems);
        getCommentAdapter().setItems(program.comments);
        getStillAdapter().setItems(program.simpleStills);
        getActivityAdapter().setItems(program.activities);

        bindSelections(program.programSelection);

        // A prefilled text is used only on the first bind; later binds prefill the program title
        // wrapped as a topic.
        if (prefilledText != null) {
            mCommentBar.bindEntity(Entity.TYPE_PROGRAM, this.program.id,
                    prefilledText);
            prefilledText = null;
        } else {
            mCommentBar.bindEntity(Entity.TYPE_PROGRAM, this.program.id,
                    TopicAttacher.wrapTopic(program.title));
        }
        // After a review is posted, the whole program reloads without the refresh indicator, which
        // brings in the new comment list.
        mCommentBar.setReviewPostListener(new CommentBarView.ReviewPostListener() {
            @Override
            public void onReviewPosted() {
                loadProgram(programId, false);
                mCommentBar.clearFocus();
                UIUtils.hideKeyboard(mCommentBar);
            }
        });

        // Saved tab positions belong to the previous content, so they are cleared on every bind.
        for (int i = 0; i < 4; i++) {
            scrollInfos[i].clearSavedState();
        }

        // A tab restored in onCreate gets its adapter once the program tells whether it has
        // activities.
        if (mListView.getAdapter() != getAdapterForTab(tabIndex)) {
            switchTab(false, false, tabIndex);
        }

        // A one-shot request from the opener: it selects tab 1, shows the comment bar and scrolls
        // to the first row after the list's header views.
        if (scrollToStills) {
            switchTab(false, false, 1);
            scrollToStills = false;
            mCommentBar.setVisibility(View.VISIBLE);
            mListView.setSelection(mListView.getHeaderViewsCount());
        }

        // Only the comment tab uses the stored more mode; every other tab has load more off.
        if (mListView != null) {
            if (tabIndex == 1) {
                mListView.setMoreMode(this.moreMode);
            } else {
                mListView.setMoreMode(MORE_MODE_NONE);
            }
        }
    }

    /**
     * Hides the picker when the program has no selections. Otherwise it sets a new adapter on
     * every bind, with the current program's position selected. Picking another entry shows the
     * progress overlay and loads that program, which then comes back through bindProgram.
     */
    void bindSelections(final Program.Selections selections) {
        if (program == null || !program.hasSelections()) {
            mSelectionLayout.setVisibility(View.GONE);
            return;
        }
        mSelectionLayout.setVisibility(View.VISIBLE);
        mUpdateStatus.setText(selections.updateStatus);

        updateSelectionHeight(selections.isIndexSelection);

        ProgramSelectionAdapter adapter = new ProgramSelectionAdapter();
        adapter.setSelections(selections);
        adapter.setSelectedIndex(program.indexOfSelections());
        mRecyclerView.setAdapter(adapter);
        adapter.setSelectionListener(new ProgramSelectionAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(int index) {
                // index is an adapter position, which maps one to one onto selections.selections.
                Program.Selections.Selection selection = selections.selections.get(index);
                FragmentActivity activity = getActivity();
                ProgressView.show(activity);
                loadProgram(selection.programId, false);
            }
        });
    }

    /**
     * Every item gets 13 dp on its left, and only the last item also gets 13 dp on its right: with
     * 4 items, lastPosition is 3. With no adapter, lastPosition is -1, which no child matches.
     */
    void setupRecyclerView() {
        final int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13f, getResources().getDisplayMetrics());
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = spacing;
                outRect.right = 0;
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                int lastPosition = (adapter == null ? 0 : adapter.getItemCount()) - 1;
                if (parent.getChildAdapterPosition(view) == lastPosition) {
                    outRect.right = spacing;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The picker is 45 dp tall for index-style selections and 55 dp otherwise. The cast requires
     * the recycler to sit in a RelativeLayout.
     */
    void updateSelectionHeight(boolean isIndex) {
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, isIndex ? 45 : 55, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        params.height = height;
        mRecyclerView.setLayoutParams(params);
    }

    /**
     * Adapter for the horizontal selections strip. selectedIndex stays -1 until set, and one item
     * at most is highlighted.
     */
    static class ProgramSelectionAdapter extends RecyclerView.Adapter {

        private Program.Selections selections;
        SelectionChangeListener selectionListener;
        int selectedIndex = -1;

        private ProgramSelectionAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectionViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSelectionViewHolder((SelectionViewHolder) holder, position);
        }

        public interface SelectionChangeListener {
            void onSelectionChanged(int index);
        }

        public void setSelectionListener(SelectionChangeListener listener) {
            this.selectionListener = listener;
        }

        public void setSelections(Program.Selections selections) {
            this.selections = selections;
            notifyDataSetChanged();
        }

        /**
         * Redraws both the old and the new position, e.g. moving from 2 to 5 notifies 2 and 5. The
         * old position is skipped only when it was -1.
         */
        public void setSelectedIndex(int index) {
            int old = selectedIndex;
            selectedIndex = index;
            if (old != -1) {
                notifyItemChanged(old);
            }
            notifyItemChanged(selectedIndex);
        }

        public SelectionViewHolder createSelectionViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_program_simple_selection, parent, false);
            return new SelectionViewHolder(view);
        }

        /**
         * The click listener is rebuilt on every bind with that position. Tapping the already
         * selected item does nothing; any other tap highlights the item and reports its position.
         */
        public void bindSelectionViewHolder(SelectionViewHolder holder, final int position) {
            ProgramSimpleSelectionView view = (ProgramSimpleSelectionView) holder.itemView;
            view.bind(selections.selections.get(position));
            view.applyLayout(selections.isIndexSelection, position == selectedIndex);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        setSelectedIndex(position);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(position);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A missing selections object or a missing list counts as zero items.
            return selections == null ||
                    selections.selections == null ?
                    0 : selections.selections.size();
        }
    }

    static class SelectionViewHolder extends RecyclerView.ViewHolder {
        public SelectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab is saved; onCreate reads it back when state is restored.
        outState.putInt(KEY_TAB_INDEX, tabIndex);
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        if (program != null) {
            Socialize.getInstance().shareProgram(getActivity(), program);
        }
    }

    @OnClick(R.id.scan)
    public void onScanClick() {
        ScanPageFragment fragment = new ScanPageFragment();
        Analytics.onEventWithLabel(this.getActivity(), "scan", "program-page");
        Navigation.presentFragment(this.getActivity(), fragment);
    }

    /**
     * The count view is later updated by onCollectionChanged when the bus reports the change.
     */
    @OnClick(R.id.collect_count)
    public void onCollectButtonClick() {
        if (program != null) {
            CollectionManager.getInstance(getActivity()).toggleCollection(mCollectCountView, program);
        }
    }

    /**
     * Scan animations need status 2 with scanning available; isSpoilerScanEnabled adds the spoiler
     * check flag to these conditions.
     */
    boolean isScanEnabled() {
        return program != null && program.isScanAvailable &&
                program.status == 2;
    }

    boolean isSpoilerScanEnabled() {
        return program != null && program.isScanAvailable &&
                program.status == 2 && program.enableSpoilerCheck;
    }

    /**
     * True while no program is loaded, and for status 1 or for status 2 with spoiler checks. It
     * decides whether an empty grid shows the preview kind of placeholder.
     */
    boolean isPreviewAvailable() {
        return program == null || program.status == 1 ||
                (program.status == 2 && program.enableSpoilerCheck);
    }

    /**
     * True for status 2 without spoiler checks, or for status 3; a null program gives false.
     */
    boolean isSpoilerHidden() {
        return program != null &&
                (program.status == 2 && !program.enableSpoilerCheck ||
                        program.status == 3);
    }

    /**
     * Both this and hasNoPlayItems need an empty list and hidden spoilers; a null program gives
     * false.
     */
    boolean hasNoStills() {
        return program != null && (program.simpleStills == null ||
                program.simpleStills.size() == 0) && isSpoilerHidden();
    }

    boolean hasNoPlayItems() {
        return program != null && (program.playItems == null ||
                program.playItems.size() == 0) && isSpoilerHidden();
    }

    private boolean hasNoActivities() {
        return program == null || program.activities == null || program.activities.size() == 0;
    }

    /**
     * Adjusts a segment header, new or reused, to three or four tabs depending on whether the
     * program has activities. It also resizes the header to 261 or 300 dp.
     */
    void configureSegment(View view) {
        SlidingSegment segment = (SlidingSegment) view.findViewById(
                R.id.sliding_segment);
        boolean withActivity = !hasNoActivities();

        int iconSize = segment.getMenuCount();
        if ((!withActivity && iconSize > 3) ||
                (withActivity && iconSize < 4)) {
            if (withActivity) {
                segment.setIconResources(SELECTED_FULL_TAB_ICONS, NORMAL_FULL_TAB_ICONS);
            } else {
                segment.setIconResources(SELECTED_SHORT_TAB_ICONS, NORMAL_SHORT_TAB_ICONS);
            }
        }
        int suggestWidth;
        int maxIndex;

        if (!withActivity) {
            maxIndex = 2;
            segment.setIconResources(SELECTED_SHORT_TAB_ICONS, NORMAL_SHORT_TAB_ICONS);
            suggestWidth = 261;
        } else {
            segment.setIconResources(SELECTED_FULL_TAB_ICONS, NORMAL_FULL_TAB_ICONS);
            suggestWidth = 300;
            maxIndex = 3;
        }
        // A tab index past the last tab is pulled back by one: tab 3, play items with activities,
        // becomes tab 2, play items without them.
        if (tabIndex > maxIndex) {
            tabIndex -= 1;
            segmentTracker.updatePosition(tabIndex);
        }
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) segment.getLayoutParams();
        params.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, suggestWidth, getResources().getDisplayMetrics());
        segment.setLayoutParams(params);
    }

    /**
     * Changes the tab and swaps the list adapter. When saving, the old tab's scroll state is
     * stored under oldIndex and the new tab's state is restored, using the first visible position
     * and top offset read before the adapter change.
     */
    void switchTab(boolean saveScrollState, boolean animated, int targetIndex) {
        int oldIndex = tabIndex;
        tabIndex = targetIndex;
        segmentTracker.updatePosition(tabIndex);

        if (mListView != null) {
            int firstVisible = mListView.getFirstVisiblePosition();
            View view = mListView.getListChildAt(0);
            int top = view == null ? 0 : view.getTop();
            boolean isAtTop = firstVisible == 0;
            if (saveScrollState) {
                scrollInfos[oldIndex].saveScrollState(mListView, isAtTop);
            }
            // An index with no adapter, e.g. 3 without activities, gives null here and the list
            // gets no adapter.
            StickyListHeadersAdapter adapter = getAdapterForTab(
                    tabIndex);
            mListView.setAdapter(adapter);
            if (adapter == commentAdapter) {
                mListView.setMoreMode(moreMode);
            } else {
                mListView.setMoreMode(MORE_MODE_NONE);
            }
            if (saveScrollState) {
                scrollInfos[tabIndex].restoreScrollState(
                        mListView, isAtTop, firstVisible, top, 0);
            }
            // The comment bar follows the tab and appears only on tab 1.
            updateCommentBarVisibility(animated);
        }
    }

    /**
     * Builds a sticky segment header selected on the current tab. Choosing a menu switches tab
     * with scroll saving and animation, then logs the index. Each new segment is added to
     * segmentTracker, which switchTab and configureSegment update with the current tab.
     */
    View createSegmentHeader() {
        View view = this.getActivity().getLayoutInflater().inflate(
                R.layout.view_sliding_segment, mListView, false);
        final SlidingSegment segment = (SlidingSegment) view.findViewById(
                R.id.sliding_segment);
        Resources resources = this.getResources();

        configureSegment(view);
        segment.selectMenu(tabIndex, false);
        segment.setSlideDrawable(resources.getDrawable(R.drawable.slider_round_pink));
        segment.setSlidingMenuListener(new SlidingSegment.SlidingMenuListener() {
            @Override
            public void onMenuSelected(SlidingSegment slidingSegment, int i) {
                switchTab(true, true, i);
                Analytics.onEventWithLabel(ProgramPageFragment.this.getActivity(),
                        "switch_program_item_still", Integer.toString(i));
            }

            @Override
            public void onMenuScrolled(SlidingSegment slidingSegment, int i, float v) {

            }
        });
        segmentTracker.addSegment(segment);
        return view;
    }

    /**
     * Maps a tab to its adapter. The indexes differ by whether activities exist, and an index
     * outside the range gives null.
     */
    private StickyListHeadersAdapter getAdapterForTab(int tabIndex) {
        StickyListHeadersAdapter adapter = null;
        if (hasNoActivities()) {
            switch (tabIndex) {
                case 0:
                    adapter = getStillAdapter();
                    break;
                case 1:
                    adapter = getCommentAdapter();
                    break;
                case 2:
                    adapter = getItemAdapter();
                    break;
            }
        } else {
            switch (tabIndex) {
                case 0:
                    adapter = getStillAdapter();
                    break;
                case 1:
                    adapter = getCommentAdapter();
                    break;
                case 2:
                    adapter = getActivityAdapter();
                    break;
                case 3:
                    adapter = getItemAdapter();
                    break;
            }
        }
        return adapter;
    }

    /**
     * Play-item grid in 2 columns, built once and then reused. A click opens the item at that
     * position in program.playItems.
     */
    private StickyHeaderGridAdapter getItemAdapter() {
        if (itemAdapter != null) {
            return itemAdapter;
        }

        itemAdapter = new StickyHeaderGridAdapter(R.layout.view_item_cell, 2);
        int margin = getResources().getDimensionPixelSize(R.dimen.side_margin);
        itemAdapter.setSpacing(margin, getResources().getDimensionPixelSize(R.dimen.small_margin));
        itemAdapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ListGridWrapperAdapter adapter, View view, int position) {
                PlayItem playItem = program.playItems.get(position);
                PlayItemPageFragment.start(getActivity(), playItem.id);
            }
        });
        int firstMargin = getResources().getDimensionPixelSize(R.dimen.medium_margin);
        itemAdapter.setFirstRowPadding(firstMargin);
        return itemAdapter;
    }

    /**
     * Built once per view; onDestroyView clears it.
     */
    final StickyHeaderListAdapter getCommentAdapter() {
        if (commentAdapter != null) {
            return commentAdapter;
        }
        commentAdapter = new CommentAdapter(R.layout.listitem_review);
        return commentAdapter;
    }

    /**
     * Builds the review header, or refreshes a recycled one: review count, hot topics and topic
     * clicks. Tapping a topic while the comment input has focus appends it with a leading space.
     * Otherwise it opens that topic's review list with the topic wrapping removed.
     */
    View buildReviewHeader(View targetHeader, ViewGroup parent) {
        ViewGroup header = (ViewGroup) targetHeader;
        if (header == null) {
            header = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.header_program_review_list, parent, false);
        }
        TextView reviewCountText = (TextView) ButterKnife.findById(header,
                R.id.user_review_count);
        reviewCountText.setText(String.format(
                getString(R.string.user_review_count_format),
                AppUtils.formatCount(program == null ? 0 : program.reviewCount)));
        TextView topicsText = (TextView) ButterKnife.findById(header,
                R.id.hot_topics);
        if (program == null) {
            topicsText.setVisibility(View.GONE);
        } else {
            topicsText.setText(TopicAttacher.buildTopicText(
                    program.topics, program.title));
            topicsText.setVisibility(View.VISIBLE);
        }
        TopicAttacher.attach(topicsText).setOnTopicClickListener(
                new TopicAttacher.OnTopicClickListener() {
                    @Override
                    public void onTopicClick(String topic) {
                        if (mCommentBar.isInputFocused()) {
                            mCommentBar.appendText(" " + topic);
                        } else {
                            String withoutTopic = TopicAttacher.unwrapTopic(topic);
                            TopicReviewListPageFragment.open(getActivity(), withoutTopic);
                        }
                    }
                });
        return header;
    }

    /**
     * Review list with a header row at position 0 and, when there are no comments, an empty row at
     * position 1. Review rows are shifted down by one.
     */
    class CommentAdapter extends StickyHeaderListAdapter {

        public CommentAdapter(int layoutRes) {
            super(layoutRes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_HEADER) {
                convertView = buildReviewHeader(convertView, parent);
            } else if (viewType == VIEW_TYPE_EMPTY) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.view_empty_review, parent, false);
                }
            } else {
                // Row 1 here shows review 0; for example, row 3 shows review 2.
                convertView = super.getView(position - 1, convertView, parent);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // With no reviews, the parent reports one placeholder row, or none while spoiler
            // scanning applies; either way this gives 2 rows, header and empty row. With 5 reviews
            // the parent reports 5 and this returns 6.
            return super.getCount() == 0 ? 2 : super.getCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header in every case; position 1 is the empty row only when the
            // program has no comments.
            return position == 0 ? VIEW_TYPE_HEADER
                    : position == 1 && (program == null || !program.hasComments())
                    ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Header, empty and item types, matching the three VIEW_TYPE values.
            return 3;
        }

        @Override
        protected void bindItem(View view, Object item, int position) {
            if (super.getCount() == 0) {
                super.bindItem(view, item, position);
            }
            ReviewListItemView itemView = (ReviewListItemView) view;
            itemView.setUseDeleteAnimation(false);
            itemView.setAdapter(this);
            super.bindItem(view, item, position);
        }
    }

    /**
     * List adapter whose sticky header is the sliding segment. With no items it shows one preview
     * placeholder row of emptyPreviewHeight, and with spoiler scanning on it shows no rows.
     */
    class StickyHeaderListAdapter extends SimpleListAdapter implements StickyListHeadersAdapter {

        public StickyHeaderListAdapter(int layoutRes) {
            super(layoutRes);
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled header is reconfigured, since the tab count changes when the program
            // gains or loses activities.
            if (convertView != null) {
                configureSegment(convertView);
            } else {
                convertView = createSegmentHeader();
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int i) {
            // Every row shares header id 0, so the whole list has one segment header.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for the placeholder row, which getItemViewType returns as type 1
            // while the list is empty.
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getCount() {
            return isSpoilerScanEnabled() ? 0 :
                    (super.getCount() == 0 ? 1 : super.getCount());
        }

        @Override
        public int getItemViewType(int position) {
            return super.getCount() == 0 ? 1 : super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (super.getCount() == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_empty_program_preview, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, emptyPreviewHeight));
            } else {
                view = super.getView(position, convertView, parent);
            }
            return view;
        }

        @Override
        public boolean isEmpty() {
            // Empty only before any program is loaded; with a program, an empty list still shows
            // its placeholder row.
            return program == null;
        }

        @Override
        public boolean isLoadMoreEnabled() {
            // Load more is offered only when there are real items, never on the placeholder.
            return super.getCount() > 0;
        }
    }

    /**
     * Grid counterpart of StickyHeaderListAdapter, with the same header, count and load-more
     * rules.
     */
    private class StickyHeaderGridAdapter extends ListGridWrapperAdapter implements StickyListHeadersAdapter {

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getCount() == 0 ? 1 :
                    super.getItemViewType(position);
        }

        @Override
        public int getCount() {
            return isSpoilerScanEnabled() ? 0 :
                    (super.getCount() == 0 ? 1 : super.getCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The placeholder depends on the program: the preview kind while previews are
            // available, otherwise an empty-still or empty-play-item view chosen by the cell
            // layout.
            if (super.getCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (isPreviewAvailable()) {
                    view = inflater.inflate(R.layout.view_empty_program_preview, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, emptyPreviewHeight));
                } else if (cellLayout == R.layout.view_still_cell) {
                    view = inflater.inflate(R.layout.view_empty_still, parent, false);
                } else {
                    view = inflater.inflate(R.layout.view_empty_play_item, parent, false);
                }
            } else {
                view = super.getView(position, convertView, parent);
            }
            return view;
        }

        @Override
        public long getHeaderId(int i) {
            return 0;
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView != null) {
                configureSegment(convertView);
            } else {
                convertView = createSegmentHeader();
            }
            return convertView;
        }

        @Override
        public boolean isLoadMoreEnabled() {
            return super.getCount() > 0;
        }

        @Override
        public boolean isEmpty() {
            return program == null;
        }

        public StickyHeaderGridAdapter(int cellLayoutId, int numColumns) {
            super(cellLayoutId, numColumns);
        }
    }

    /**
     * Still grid in 3 columns. A click opens the still viewer at that position with all of the
     * adapter's items.
     */
    private StickyHeaderGridAdapter getStillAdapter() {
        if (stillAdapter != null) {
            return stillAdapter;
        }

        stillAdapter = new StickyHeaderGridAdapter(R.layout.view_still_cell, 3);
        stillAdapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ListGridWrapperAdapter adapter, View view, int position) {
                StillPageFragment.open(getActivity(), position, adapter.getItems());
            }
        });
        int margin = getResources().getDimensionPixelSize(R.dimen.side_margin);
        stillAdapter.setSpacing(margin, margin);
        return stillAdapter;
    }

    /**
     * Activity list. Clicks on positions outside program.activities are ignored, and a valid one
     * opens the activity's url through Navigation along with its image url.
     */
    private StickyHeaderListAdapter getActivityAdapter() {
        if (activityAdapter != null) {
            return activityAdapter;
        }
        activityAdapter = new StickyHeaderListAdapter(R.layout.listitem_activity);
        activityAdapter.setOnItemClickListener(new SimpleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SimpleListAdapter adapter, View view, int position) {
                if (position < 0 || position >= program.activities.size()) {
                    return;
                }
                Activity activity = program.activities.get(position);
                Navigation.handleUriWithTitle(getActivity(), activity.url, activity.imageUrl);
            }
        });
        return activityAdapter;
    }

    @OnClick(R.id.play_button)
    public void onPlayButtonClick() {
        if (program != null && !TextUtils.isEmpty(program.playUrl)) {
            // URLs ending in .mp4, in any letter case, get the video/mp4 type so the intent
            // resolves to a video player. Other URLs carry only the URI, and the system picks a
            // handler.
            if (program.playUrl.toLowerCase().endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW );

                intent.setDataAndType(Uri.parse(program.playUrl), "video/mp4");
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW );
                intent.setData(Uri.parse(program.playUrl));
                startActivity(intent);
            }
        }
    }

    @OnClick({R.id.description, R.id.status_line_layout})
    public void onOpenDetail() {
        if (program != null) {
            ProgramIntroductionPageFragment.start(getActivity(), program);
        }
    }

    @OnClick(R.id.selection_layout)
    public void onClickSelectionLayout() {
        // Ignored while the progress overlay is up, as it is while a picked selection loads.
        if (program == null || ProgressView.isShowing(this.getActivity())) {
            return;
        }
        ProgramSelectionPageFragment.start(this.getActivity(), program.programSelection, programId);
    }

    @Subscribe
    public void onSelectionEvent(ProgramSelectionPageFragment.ProgramSelectionEvent event) {
        // Loads only when a different program was picked on the picker this page opened.
        if (programId.equals(event.programId) && event.selection.programId != null &&
                !event.selection.programId.equals(programId)) {
            loadProgram(event.selection.programId, false);
        }
    }

    @Subscribe
    public void onCollectionChanged(CollectionManager.CollectionChangeEvent event) {
        // Only a change for a program with this id updates the count and the selected state.
        if (program != null &&
                program.id.equals(event.entity.id) &&
                event.entity.entityType() == Entity.TYPE_PROGRAM) {
            program.isUserCollected = event.entity.isUserCollected;
            program.collectCount = event.entity.collectCount;
            mCollectCountView.setText(AppUtils.formatCount(program.collectCount));
            mCollectCountView.setSelected(program.isUserCollected);
        }
    }

}
